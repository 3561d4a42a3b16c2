/*
 * Wraps a sponsor's JSON, reading each field on access, with empty strings for missing ones. The
 * cover is a list of images, and each image holds its own list of URLs.
 */
package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

class Sponsor(private val json: JSONObject) {
    val name: String get() = json.optString("name")
    val logoUrl: String get() = json.optString("logo_url")
    val about: String get() = json.optString("about")
    val email: String get() = json.optString("email")
    val phone: String get() = json.optString("phone")
    val website: String get() = json.optString("website")
    val cover get() = Cover(json.optJSONObject("cover") ?: JSONObject())
}

/** A cover of one or more images. */
class Cover(private val json: JSONObject) {
    val images: List<Image>
        get() {
            // Rebuilt on every read, and a missing images array gives an empty list.
            val images = json.optJSONArray("images") ?: JSONArray()
            return List(images.length()) { Image(images.getJSONObject(it)) }
        }
}
