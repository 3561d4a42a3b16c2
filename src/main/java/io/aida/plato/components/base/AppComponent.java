package io.aida.plato.components.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's objects for one scope (one event of the app). Screens hand the scope on to the screens
 * they start, and each base activity builds its component again from it.
 */
public final class AppComponent {
    private final String scope;

    public AppComponent(String scope) {
        this.scope = scope;
    }

    public String getScope() {
        return scope;
    }

    /** What the app keeps on the device for this scope, in the store of the given name. */
    public SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name + "_" + scope, Context.MODE_PRIVATE);
    }
}
