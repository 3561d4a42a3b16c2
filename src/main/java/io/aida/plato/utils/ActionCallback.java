package io.aida.plato.utils;

/** An action that a screen hands to ActionRunner or AuthGuard. */
public interface ActionCallback {
    void execute();
}
