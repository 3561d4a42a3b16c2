// Stand-in for Flipboard's bottomsheet-commons library: only the members this app calls.
package com.flipboard.bottomsheet.commons;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/** A vertical list of a menu's items under a title. */
public class MenuSheetView extends LinearLayout {

    public enum MenuType { LIST, GRID }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(MenuItem item);
    }

    private final CharSequence title;
    private final OnMenuItemClickListener listener;
    private final Menu menu;

    /**
     * The menuType argument is ignored in this stub, so GRID still gives a vertical list of rows,
     * unlike the library, which lays the items out in a grid for GRID.
     */
    public MenuSheetView(Context context, MenuType menuType, CharSequence title,
            OnMenuItemClickListener listener) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xFFFFFFFF);
        setClickable(true);
        this.title = title;
        this.listener = listener;
        this.menu = new PopupMenu(context, this).getMenu();
    }

    public void inflateMenu(int menuRes) {
        new MenuInflater(getContext()).inflate(menuRes, menu);
    }

    public Menu getMenu() {
        return menu;
    }

    // Rows are built here so they show the items' titles as they are when shown.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeAllViews();
        if (title != null) {
            TextView titleView = row(title);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            addView(titleView);
        }
        for (int i = 0; i < menu.size(); i++) {
            final MenuItem item = menu.getItem(i);
            if (!item.isVisible()) {
                continue;
            }
            // Each row here shows only the item's title, while the library's rows also show the
            // item's icon.
            TextView rowView = row(item.getTitle());
            rowView.setEnabled(item.isEnabled());
            rowView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onMenuItemClick(item);
                    }
                }
            });
            addView(rowView);
        }
    }

    private TextView row(CharSequence text) {
        TextView view = new TextView(getContext());
        int pad = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        view.setPadding(pad, pad, pad, pad);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        view.setText(text);
        return view;
    }
}
