package io.aida.plato.data

import android.content.Context
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.ContactRecord

/** The contacts the user saved. */
class ContactRepository(context: Context, featureId: String, appComponent: AppComponent) {
    private val cache = ContactsCache(context, appComponent)

    /** The saved record of the user with the id, if any. */
    fun findById(id: String) = cache.get(id)

    fun save(record: ContactRecord) = cache.put(record)
}
