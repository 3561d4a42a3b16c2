package io.aida.plato.components.floatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;

import com.getbase.floatingactionbutton.AddFloatingActionButton;

import java.lang.reflect.Field;

/**
 * The floating actions menu of com.getbase:floatingactionbutton, with setters for its add button's
 * colours. The library keeps those colours in private fields, which its add button reads each time
 * it redraws.
 */
public class FloatingActionsMenu extends com.getbase.floatingactionbutton.FloatingActionsMenu {

    public FloatingActionsMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAddButtonColorNormal(int color) {
        setField("mAddButtonColorNormal", color);
        getAddButton().setColorNormal(color);
    }

    public void setAddButtonPlusColor(int color) {
        setField("mAddButtonPlusColor", color);
        getAddButton().setPlusColor(color);
    }

    private void setField(String name, int color) {
        try {
            Field field = com.getbase.floatingactionbutton.FloatingActionsMenu.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setInt(this, color);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The library adds its add button as a child when it is built. */
    private AddFloatingActionButton getAddButton() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof AddFloatingActionButton) {
                return (AddFloatingActionButton) getChildAt(i);
            }
        }
        throw new IllegalStateException("no add button");
    }
}
