package io.aida.plato.activities.exhibitors;

import android.os.Bundle;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.helpers.BundleUtils;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.json.JsonParser;

/** Hosts an ExhibitorFragment on the "exhibitor" (JSON) and "feature_id" extras. */
public final class ExhibitorModalActivity extends BaseModalActivity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new ExhibitorFragment();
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

    @Override
    protected String getModalTitle() {
        return new Exhibitor(JsonParser.INSTANCE.parse(getFeatureInfo().getString("exhibitor"))).title();
    }
}
