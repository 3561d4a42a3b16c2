/*
 * Tests sign-in by reading the stored user through a new Session, then runs the action or the
 * fallback.
 */
package io.aida.plato.utils;

import android.content.Context;

import io.aida.plato.components.base.AppComponent;
import io.aida.plato.data.Session;

/** Runs an action only for a signed-in user. */
public final class AuthGuard {
    private AuthGuard() {
    }

    public static void guard(Context context, AppComponent appComponent, ActionCallback action) {
        ifLoggedIn(context, appComponent, action, null);
    }

    public static void ifLoggedIn(Context context, AppComponent appComponent, ActionCallback action, ActionCallback otherwise) {
        // A signed-out user with no fallback, as under guard, gets nothing run.
        if (new Session(context, appComponent).getCurrentUser() != null) {
            action.execute();
        } else if (otherwise != null) {
            otherwise.execute();
        }
    }
}
