package io.aida.plato.models

import org.json.JSONObject

/** A feature of the app (a timeline, a challenge list...) with its config. */
class Feature(private val json: JSONObject) {
    val featureConfig get() = FeatureConfig(json.optJSONObject("feature_config") ?: JSONObject())
}

class FeatureConfig(private val json: JSONObject) {
    fun isEnabled(key: String) = json.optBoolean(key)

    fun getInt(key: String) = json.optInt(key)
}
