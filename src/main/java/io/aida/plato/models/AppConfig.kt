package io.aida.plato.models

import org.json.JSONObject

/** The app's config: its theme colours. */
class AppConfig(private val json: JSONObject) {
    val theme: JSONObject get() = json.optJSONObject("theme") ?: JSONObject()
}
