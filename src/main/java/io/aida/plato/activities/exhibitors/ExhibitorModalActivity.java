/*
 * Runs an ExhibitorFragment through FragmentModalActivity, which hands it this modal's extras. The
 * title is the title of the Exhibitor parsed from the "exhibitor" extra's JSON when setupModal
 * asks for it.
 */
package io.aida.plato.activities.exhibitors;

import io.aida.plato.activities.navigation.FragmentModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.models.Exhibitor;
import io.aida.plato.utils.json.JsonParser;

/** Hosts an ExhibitorFragment on the "exhibitor" (JSON) and "feature_id" extras. */
public final class ExhibitorModalActivity extends FragmentModalActivity {

    @Override
    protected BaseFragment createFragment() {
        return new ExhibitorFragment();
    }

    @Override
    protected String getModalTitle() {
        return new Exhibitor(JsonParser.INSTANCE.parse(getFeatureInfo().getString("exhibitor"))).title();
    }
}
