/*
 * Shows an admin modal on the shared feature_modal layout, titled with the localized
 * "timeline.labels.admin" string. onCreate only runs setupModal after the base setup, so the
 * base's default content step shows the fragment container.
 */
package io.aida.plato.activities.admin;

import android.os.Bundle;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;

/** The admin's screen of a timeline. */
public final class AdminModalActivity extends BaseModalActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupModal();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.feature_modal;
    }

    @Override
    protected String getModalTitle() {
        return getLocalizedStrings().get("timeline.labels.admin");
    }
}
