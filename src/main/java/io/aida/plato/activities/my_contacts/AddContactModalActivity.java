package io.aida.plato.activities.my_contacts;

import io.aida.plato.activities.navigation.FragmentModalActivity;
import io.aida.plato.components.base.BaseFragment;
import io.aida.plato.models.ContactRecord;
import io.aida.plato.utils.json.JsonParser;

/** Hosts an AddContactFragment on the "contact" (a contact record as JSON) and "feature_id" extras. */
public final class AddContactModalActivity extends FragmentModalActivity {

    @Override
    protected BaseFragment createFragment() {
        return new AddContactFragment();
    }

    @Override
    protected String getModalTitle() {
        return new ContactRecord(JsonParser.INSTANCE.parse(getFeatureInfo().getString("contact"))).getUser().fullName();
    }
}
