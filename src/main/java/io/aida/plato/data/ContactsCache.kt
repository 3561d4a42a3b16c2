package io.aida.plato.data

import android.content.Context
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.ContactRecord
import io.aida.plato.utils.json.JsonParser

/** The contact records the user saved, kept on the device by the contact's id. */
class ContactsCache(context: Context, appComponent: AppComponent) {
    private val preferences = appComponent.getPreferences(context, "contacts")

    fun get(id: String) = preferences.getString(id, null)?.let { ContactRecord(JsonParser.parse(it)) }

    fun put(record: ContactRecord) {
        preferences.edit().putString(record.getUser().getId(), record.toString()).apply()
    }
}
