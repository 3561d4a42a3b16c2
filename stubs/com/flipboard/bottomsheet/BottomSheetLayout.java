// Stand-in for Flipboard's bottomsheet library: only the members this app calls.
package com.flipboard.bottomsheet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/** A FrameLayout that can show one sheet view over its content, at the bottom. */
public class BottomSheetLayout extends FrameLayout {

    private View sheetView;

    public BottomSheetLayout(Context context) {
        super(context);
    }

    public BottomSheetLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the given view as the sheet, at the bottom, above the content. */
    public void showWithSheetView(View sheetView) {
        dismissSheet();
        if (sheetView.getParent() instanceof ViewGroup) {
            ((ViewGroup) sheetView.getParent()).removeView(sheetView);
        }
        LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        this.sheetView = sheetView;
        addView(sheetView, params); // added last, so drawn above the content
        sheetView.bringToFront();
    }

    public boolean isSheetShowing() {
        return sheetView != null;
    }

    /** Removes the sheet, if one is showing. */
    public void dismissSheet() {
        if (sheetView != null) {
            removeView(sheetView);
            sheetView = null;
        }
    }
}
