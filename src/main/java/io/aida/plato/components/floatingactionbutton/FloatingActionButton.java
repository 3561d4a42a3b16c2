package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;
import android.widget.TextView;

/** Round floating button showing an icon, with a title that FloatingActionsMenu shows beside it. */
public class FloatingActionButton extends ImageButton {
    private int colorNormal = 0xFF2196F3;
    private Integer colorPressed;
    private int requestedVisibility;
    private boolean shown = true;
    String title;
    TextView label;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        requestedVisibility = getVisibility();
        setScaleType(ScaleType.FIT_CENTER);
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        updateBackground();
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    public void setIconDrawable(Drawable icon) {
        setImageDrawable(icon);
    }

    public void setTitle(String title) {
        this.title = title;
        if (label != null) {
            label.setText(title);
        }
        applyVisibility();
    }

    /** Remembers the visibility the app asks for; a collapsed menu keeps the button hidden. */
    @Override
    public void setVisibility(int visibility) {
        requestedVisibility = visibility;
        applyVisibility();
    }

    void setShown(boolean shown) {
        this.shown = shown;
        applyVisibility();
    }

    private void applyVisibility() {
        int visibility = shown ? requestedVisibility : GONE;
        super.setVisibility(visibility);
        if (label != null) {
            label.setVisibility(title == null || title.isEmpty() ? GONE : visibility);
        }
    }

    private void updateBackground() {
        int pressed = colorPressed != null ? colorPressed
                : Color.rgb(Color.red(colorNormal) * 4 / 5, Color.green(colorNormal) * 4 / 5,
                        Color.blue(colorNormal) * 4 / 5);
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, oval(pressed));
        states.addState(new int[0], oval(colorNormal));
        setBackground(states);
    }

    private static Drawable oval(int color) {
        GradientDrawable oval = new GradientDrawable();
        oval.setShape(GradientDrawable.OVAL);
        oval.setColor(color);
        return oval;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(56 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(size, size);
    }
}
