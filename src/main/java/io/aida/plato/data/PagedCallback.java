package io.aida.plato.data;

import io.aida.plato.components.base.BaseFragment;

/** Receives a page of a list on the main thread, while the fragment that asked still shows its view. */
public abstract class PagedCallback<T> {
    private final BaseFragment fragment;

    public PagedCallback(BaseFragment fragment) {
        this.fragment = fragment;
    }

    /** append: the page follows those already loaded. */
    public abstract void onPageLoaded(boolean append, T data);

    void deliver(boolean append, T data) {
        if (fragment.isReady()) {
            onPageLoaded(append, data);
        }
    }

    void fail() {
        if (fragment.isReady()) {
            fragment.hideLoading();
        }
    }
}
