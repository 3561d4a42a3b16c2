/*
 * Hosts a SponsorDetailFragment through FragmentModalActivity, which hands it this modal's extras.
 * The title is the name of the Sponsor parsed from the "sponsor" extra's JSON.
 */
package io.aida.plato.activities.sponsors;

import io.aida.plato.activities.navigation.FragmentModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.models.Sponsor;
import io.aida.plato.utils.json.JsonParser;

/** Hosts a SponsorDetailFragment on the "sponsor" (JSON) extra. */
public final class SponsorModalActivity extends FragmentModalActivity {

    @Override
    protected BaseFragment createFragment() {
        return new SponsorDetailFragment();
    }

    @Override
    protected String getModalTitle() {
        return new Sponsor(JsonParser.INSTANCE.parse(getFeatureInfo().getString("sponsor"))).getName();
    }
}
