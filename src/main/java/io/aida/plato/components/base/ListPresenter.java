/*
 * Wires pull-to-refresh onto a fragment's list: a swipe asks the fragment to refresh its items,
 * and the spinner stops once the fragment reports completion.
 */
package io.aida.plato.components.base;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import io.aida.plato.components.RefreshListener;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** Lets the user pull a fragment's list (in a swipe_refresh layout) to refresh its items. */
public final class ListPresenter {

    public void attach(final BaseFragment fragment, ThemeHelper themeHelper) {
        // requireView throws before the fragment's view exists or after it is gone, so attach only
        // while the view is shown.
        final SwipeRefreshLayout layout = fragment.requireView().findViewById(R.id.swipe_refresh);
        layout.setColorSchemeColors(themeHelper.accentColor());
        layout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                fragment.refreshItems(new RefreshListener() {
                    @Override
                    public void onRefreshComplete() {
                        // If the fragment never calls the listener, the spinner keeps turning.
                        layout.setRefreshing(false);
                    }
                });
            }
        });
    }
}
