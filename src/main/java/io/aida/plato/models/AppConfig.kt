package io.aida.plato.models

import org.json.JSONObject

/** The app's config: its server, branding, theme colours, badge settings and features. */
class AppConfig(private val json: JSONObject) {
    /** Where the event platform's server is. */
    val baseUrl: String get() = json.optString("base_url")
    val theme: JSONObject get() = json.optJSONObject("theme") ?: JSONObject()
    val branding get() = Branding(json.optJSONObject("branding") ?: JSONObject())
    val badgeSettings get() = BadgeSettings(json.optJSONObject("badge_settings") ?: JSONObject())

    fun getFeature(id: String?): Feature? {
        val features = json.optJSONArray("features") ?: return null
        return (0 until features.length()).map { features.getJSONObject(it) }.firstOrNull { it.optString("id") == id }?.let { Feature(it) }
    }
}

/** The app's own images: its logo, and the placeholder of a missing image. */
class Branding(private val json: JSONObject) {
    val logoUrl: String get() = json.optString("logo_url")
    val placeholderImageUrl: String get() = json.optString("placeholder_image_url")
}
