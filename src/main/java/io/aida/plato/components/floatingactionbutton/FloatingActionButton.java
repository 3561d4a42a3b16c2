package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

/** The floating button of com.getbase:floatingactionbutton, under the name the layouts use. */
public class FloatingActionButton extends com.getbase.floatingactionbutton.FloatingActionButton {

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
