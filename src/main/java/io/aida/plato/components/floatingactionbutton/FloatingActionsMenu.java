package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** Vertical, bottom-aligned menu of FloatingActionButtons that its own "+" button expands and collapses. */
public class FloatingActionsMenu extends LinearLayout {
    public interface OnFloatingActionsMenuUpdateListener {
        void onMenuExpanded();

        void onMenuCollapsed();
    }

    private final FloatingActionButton addButton;
    private final PlusDrawable plus = new PlusDrawable();
    private final List<FloatingActionButton> buttons = new ArrayList<>();
    private boolean expanded;
    private OnFloatingActionsMenuUpdateListener listener;

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.BOTTOM | Gravity.END);
        addButton = new FloatingActionButton(context, null);
        addButton.setIconDrawable(plus);
        addButton.setOnClickListener(v -> {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Put each child button in a row with its title label on the left.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof FloatingActionButton)) {
                continue;
            }
            FloatingActionButton button = (FloatingActionButton) child;
            removeViewAt(i);
            LinearLayout row = new LinearLayout(getContext());
            row.setGravity(Gravity.CENTER_VERTICAL);
            button.label = newLabel(button.title);
            row.addView(button.label);
            row.addView(button);
            addView(row, i, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            button.setShown(false);
            buttons.add(button);
        }
        addView(addButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    private TextView newLabel(String title) {
        TextView label = new TextView(getContext());
        label.setText(title);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        label.setTextColor(0xFFFFFFFF);
        label.setBackgroundColor(0xB3000000);
        int pad = dp(6);
        label.setPadding(pad, pad / 2, pad, pad / 2);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.rightMargin = dp(8);
        label.setLayoutParams(params);
        return label;
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void expand() {
        expanded = true;
        for (FloatingActionButton button : buttons) {
            button.setShown(true);
        }
        if (listener != null) {
            listener.onMenuExpanded();
        }
    }

    public void collapse() {
        if (!expanded) {
            return;
        }
        expanded = false;
        for (FloatingActionButton button : buttons) {
            button.setShown(false);
        }
        if (listener != null) {
            listener.onMenuCollapsed();
        }
    }

    public void setOnFloatingActionsMenuUpdateListener(OnFloatingActionsMenuUpdateListener listener) {
        this.listener = listener;
    }

    public void setmAddButtonColorNormal(int color) {
        addButton.setColorNormal(color);
    }

    public void setmAddButtonPlusColor(int color) {
        plus.paint.setColor(color);
        plus.invalidateSelf();
    }

    /** A "+" of two bars, centred in its bounds. */
    private static class PlusDrawable extends Drawable {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        PlusDrawable() {
            paint.setColor(0xFFFFFFFF);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect b = getBounds();
            float half = Math.min(b.width(), b.height()) / 5f;
            float thick = half / 5f;
            canvas.drawRect(b.exactCenterX() - half, b.exactCenterY() - thick,
                    b.exactCenterX() + half, b.exactCenterY() + thick, paint);
            canvas.drawRect(b.exactCenterX() - thick, b.exactCenterY() - half,
                    b.exactCenterX() + thick, b.exactCenterY() + half, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
