/*
 * Runs the given action at once on the calling thread, with no check.
 */
package io.aida.plato.utils;

public final class ActionRunner {
    private ActionRunner() {
    }

    public static void run(ActionCallback action) {
        action.execute();
    }
}
