package io.aida.plato.data

import android.content.Context
import android.net.Uri
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.TagList
import io.aida.plato.utils.json.JsonParser

/** The tags a feature offers for contacts, from the server, kept on the device as last fetched. */
class TagRepository(context: Context, private val featureId: String, appComponent: AppComponent) {
    private val server = Server(context, appComponent)
    private val preferences = appComponent.getPreferences(context, "tags")

    /** The tags last fetched; none before the first fetch. */
    fun cached() = TagList(JsonParser.parseArray(preferences.getString(featureId, null) ?: "[]"))

    fun fetch(callback: ResultCallback<TagList>) {
        server.send("GET", "/tags?feature_id=" + Uri.encode(featureId), null, object : ResultCallback<String> {
            override fun onLoadSuccess(result: String) {
                preferences.edit().putString(featureId, result).apply()
                callback.onLoadSuccess(TagList(JsonParser.parseArray(result)))
            }

            override fun onLoadFailed(errors: List<String>) = callback.onLoadFailed(errors)
        })
    }
}
