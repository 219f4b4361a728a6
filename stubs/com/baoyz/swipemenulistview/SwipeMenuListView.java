// Stand-in for the swipemenulistview library's list: a swipe on a row in the set direction (-1
// toward the left, 1 toward the right) shows that row's menu at its end; tapping an item calls the
// OnMenuItemClickListener with the row position and the item index, and a false answer closes the menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private int swipeDirection = -1;
    private int openPosition = INVALID_POSITION;
    private int downPosition = INVALID_POSITION;
    private float downX;

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setSwipeDirection(int swipeDirection) {
        this.swipeDirection = swipeDirection;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        this.onMenuItemClickListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openPosition = INVALID_POSITION;
        super.setAdapter(new MenuAdapter(adapter));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // This stub judges a swipe only when the finger lifts, and the menu then appears all at
        // once, while the library drags the row open under the finger.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downPosition = pointToPosition((int) event.getX(), (int) event.getY());
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && downPosition != INVALID_POSITION
                && (event.getX() - downX) * swipeDirection > getWidth() / 8f) {
            showMenu(downPosition);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showMenu(int position) {
        // Setting the position moves any open menu to this row. Only a false click answer or a new
        // adapter closes it here, whereas the library also closes it when another row is touched.
        openPosition = position;
        ((BaseAdapter) getAdapter()).notifyDataSetChanged();
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter rows;

        MenuAdapter(ListAdapter rows) {
            this.rows = rows;
        }

        @Override
        public int getCount() {
            return rows.getCount();
        }

        @Override
        public Object getItem(int position) {
            return rows.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return rows.getItemId(position);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout row = new LinearLayout(getContext());
            row.addView(rows.getView(position, null, row), new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            // The creator runs again each time the open row is drawn, so every redraw builds a new
            // menu.
            if (position == openPosition && menuCreator != null) {
                SwipeMenu menu = new SwipeMenu(getContext());
                menuCreator.create(menu);
                for (int i = 0; i < menu.getMenuItems().size(); i++) {
                    row.addView(itemView(menu, i, position), new LinearLayout.LayoutParams(
                            menu.getMenuItems().get(i).width, LayoutParams.MATCH_PARENT));
                }
            }
            return row;
        }

        private View itemView(SwipeMenu menu, int index, int position) {
            SwipeMenuItem item = menu.getMenuItems().get(index);
            ImageView view = new ImageView(getContext());
            view.setBackground(item.background);
            view.setImageResource(item.icon);
            view.setOnClickListener(v -> {
                if (onMenuItemClickListener == null || !onMenuItemClickListener.onMenuItemClick(position, menu, index)) {
                    openPosition = INVALID_POSITION;
                    notifyDataSetChanged();
                }
            });
            return view;
        }
    }
}
