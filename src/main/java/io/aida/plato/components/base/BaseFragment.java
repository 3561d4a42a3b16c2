package io.aida.plato.components.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import jp.wasabeef.recyclerview.adapters.ScaleInAnimationAdapter;

import io.aida.plato.components.RefreshListener;
import io.aida.plato.core.ui.LocalizedStrings;
import io.aida.plato.data.Session;

/**
 * A screen's fragment, hosted by a BaseActivity. Its view is inflated from getLayoutId(); then its
 * views are bound, it is told the view is ready, and the view is set up once: theme, listeners,
 * then the content (loadData, then onContentReady).
 */
public abstract class BaseFragment extends Fragment {
    private LocalizedStrings localizedStrings;
    private boolean viewSetUp;
    private boolean shown;
    private final ListPresenter presenter = new ListPresenter();

    protected abstract int getLayoutId();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews();
        onViewReady();
        setupView();
    }

    /** Applies the theme, sets the listeners and shows the content, once per view. */
    protected void setupView() {
        if (viewSetUp) {
            return;
        }
        viewSetUp = true;
        applyTheme();
        setListeners();
        refreshContent();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewSetUp = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        onHidden();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearState();
    }

    public void bindViews() {
    }

    protected void onViewReady() {
    }

    public void applyTheme() {
    }

    public void setListeners() {
    }

    public void refreshContent() {
        loadData();
        onContentReady();
    }

    public void loadData() {
    }

    protected void onContentReady() {
    }

    /** Called by a fragment once its list is set up. */
    protected void finishSetup() {
        updateEmptyState();
        onListReady();
    }

    public void updateEmptyState() {
    }

    public void onListReady() {
    }

    /** Called by the host activity each time it resumes; shown again, the items are refreshed. */
    public void onHostResume() {
        refreshAdapter();
        if (shown && isReady()) {
            onRefreshRequested();
        }
        shown = true;
        onShown();
    }

    public void onShown() {
    }

    public void onRefreshRequested() {
    }

    /** Refreshes the items; the listener, if any, is told when they are in. */
    public void refreshItems(RefreshListener listener) {
    }

    /** The timeline has (re)loaded: the loading indicator goes and the buttons suit the user. */
    protected void reloadTimeline() {
        hideLoading();
        updateFabVisibility();
    }

    public void hideLoading() {
    }

    protected void updateFabVisibility() {
    }

    /** Whether the fragment shows its view. */
    public boolean isReady() {
        return getView() != null;
    }

    public void refreshAdapter() {
    }

    public void onHidden() {
    }

    /** A fragment that caches its views clears them here when its view goes. */
    public void clearCache() {
    }

    public void clearState() {
    }

    public RecyclerView.Adapter wrapAdapter(RecyclerView.Adapter adapter) {
        return new ScaleInAnimationAdapter(adapter);
    }

    public AppComponent getAppComponent() {
        return ((BaseActivity) requireActivity()).getAppComponent();
    }

    public ListPresenter getPresenter() {
        return presenter;
    }

    public Session getSession() {
        return new Session(requireActivity(), getAppComponent());
    }

    public String getScope() {
        return getAppComponent().getScope();
    }

    public ThemeHelper getThemeHelper() {
        return ((BaseActivity) requireActivity()).getThemeHelper();
    }

    public ThemeHelper themeHelper() {
        return getThemeHelper();
    }

    public LocalizedStrings getLocalizedStrings() {
        return localizedStrings != null ? localizedStrings : ((BaseActivity) requireActivity()).getLocalizedStrings();
    }

    public void setLocalizedStrings(LocalizedStrings localizedStrings) {
        this.localizedStrings = localizedStrings;
    }

    public LocalizedStrings getLabels() {
        return getLocalizedStrings();
    }

    public LocalizedStrings getStrings() {
        return getLocalizedStrings();
    }

    public LocalizedStrings localizedStrings() {
        return getLocalizedStrings();
    }
}
