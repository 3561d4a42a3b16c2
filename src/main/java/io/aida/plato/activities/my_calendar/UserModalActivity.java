/*
 * Base for meeting modals about another user, on the feature_modal layout. onCreate runs
 * setupModal, whose title step parses the "user" extra into a Contact and shows its full name, and
 * whose default content step reveals the fragment container.
 */
package io.aida.plato.activities.my_calendar;

import android.os.Bundle;

import io.aida.plato.activities.navigation.BaseModalActivity;
import io.aida.plato.models.Contact;
import io.aida.plato.org02447a79093f43d3b2867f02fd824989.R;
import io.aida.plato.utils.json.JsonParser;

/** A meetings screen about the user it is given ("user"), titled with the user's name. */
public abstract class UserModalActivity extends BaseModalActivity {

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
        return new Contact(JsonParser.INSTANCE.parse(getFeatureInfo().getString("user"))).fullName();
    }
}
