package io.aida.plato.data

import android.content.Context
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.Contact
import io.aida.plato.utils.json.JsonParser

/** The signed-in user of a scope, kept on the device. Signing in is not part of this app: whoever signs the user in calls signIn. */
class Session(context: Context, appComponent: AppComponent) {
    private val preferences = appComponent.getPreferences(context, "session")

    val currentUser: Contact?
        get() = preferences.getString("user", null)?.let { Contact(JsonParser.parse(it)) }

    fun signIn(user: Contact) {
        preferences.edit().putString("user", user.toString()).apply()
    }
}
