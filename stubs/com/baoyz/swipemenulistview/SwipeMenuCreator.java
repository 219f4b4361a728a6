// Stand-in for the swipemenulistview library (no registry here serves it).
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
