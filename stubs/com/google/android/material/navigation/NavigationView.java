// Stand-in for Material Components' NavigationView: shows the app:headerLayout view above one row
// per item of the app:menu resource, and reports the tapped item to its listener.
package com.google.android.material.navigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

public class NavigationView extends FrameLayout {
    public interface OnNavigationItemSelectedListener {
        boolean onNavigationItemSelected(MenuItem item);
    }

    private final LinearLayout content;
    private View header;
    private OnNavigationItemSelectedListener listener;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            int resource = attrs.getAttributeResourceValue(i, 0);
            if ("headerLayout".equals(attrs.getAttributeName(i))) {
                header = LayoutInflater.from(context).inflate(resource, content, false);
                content.addView(header, 0);
            } else if ("menu".equals(attrs.getAttributeName(i))) {
                Menu menu = new PopupMenu(context, this).getMenu();
                new android.view.MenuInflater(context).inflate(resource, menu);
                for (int j = 0; j < menu.size(); j++) {
                    content.addView(row(context, menu.getItem(j)));
                }
            }
        }
    }

    private TextView row(Context context, MenuItem item) {
        TextView row = new TextView(context);
        // Only the title is shown; Material also draws item icons, checked state and group
        // dividers.
        row.setText(item.getTitle());
        row.setTextSize(18);
        row.setTextColor(0xFF212121);
        row.setPadding(32, 24, 32, 24);
        row.setOnClickListener(v -> {
            if (listener != null) {
                // The answer is ignored here; in Material, true marks the item as checked.
                listener.onNavigationItemSelected(item);
            }
        });
        return row;
    }

    public void setNavigationItemSelectedListener(OnNavigationItemSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * The index is ignored: this stub keeps one header, while Material returns the header at that
     * index.
     */
    public View getHeaderView(int index) {
        return header;
    }
}
