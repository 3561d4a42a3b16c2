package io.aida.plato.models

import org.json.JSONObject

/** The app's config: its branding and theme colours. */
class AppConfig(private val json: JSONObject) {
    val theme: JSONObject get() = json.optJSONObject("theme") ?: JSONObject()
    val branding get() = Branding(json.optJSONObject("branding") ?: JSONObject())
}

/** The app's own images: its logo, and the placeholder of a missing image. */
class Branding(private val json: JSONObject) {
    val logoUrl: String get() = json.optString("logo_url")
    val placeholderImageUrl: String get() = json.optString("placeholder_image_url")
}
