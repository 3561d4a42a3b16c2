package io.aida.plato.activities.sponsors;

import android.os.Bundle;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.helpers.BundleUtils;
import io.aida.plato.models.Sponsor;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.json.JsonParser;

/** Hosts an SponsorDetailFragment on the "sponsor" (JSON) extra. */
public final class SponsorModalActivity extends BaseModalActivity {
    private BaseFragment fragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new SponsorDetailFragment();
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
        return new Sponsor(JsonParser.INSTANCE.parse(getFeatureInfo().getString("sponsor"))).getName();
    }
}
