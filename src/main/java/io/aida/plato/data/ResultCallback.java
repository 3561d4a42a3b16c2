package io.aida.plato.data;

import java.util.List;

/** Receives, on the main thread, what a repository loaded or the errors it met. */
public interface ResultCallback<T> {
    void onLoadSuccess(T result);

    void onLoadFailed(List<String> errors);
}
