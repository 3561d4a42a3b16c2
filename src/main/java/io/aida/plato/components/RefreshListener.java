package io.aida.plato.components;

/** Told when a refresh that it asked for has finished. */
public interface RefreshListener {
    void onRefreshComplete();
}
