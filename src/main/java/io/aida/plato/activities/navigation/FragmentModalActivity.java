/*
 * Runs the subclass's fragment inside the feature_modal layout. onCreate creates the fragment and
 * hands it the modal's extras as arguments through BundleUtils. It then schedules the fragment
 * into the fragment container. The commit runs after onCreate returns, and by then setupModal has
 * set the layout that holds the container. Each resume is also forwarded to the fragment's
 * onHostResume.
 */
package io.aida.plato.activities.navigation;

import android.os.Bundle;

import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.helpers.BundleUtils;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** A modal that hosts one fragment, which gets the modal's extras as its arguments. */
public abstract class FragmentModalActivity extends BaseModalActivity {
    private BaseFragment fragment;

    protected abstract BaseFragment createFragment();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = createFragment();
        Bundle bundle = new Bundle();
        BundleUtils.putFeatureInfo(bundle, getFeatureInfo());
        fragment.setArguments(bundle);
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
        setupModal();
    }

    @Override
    protected void onResume() {
        super.onResume();
        fragment.onHostResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }
}
