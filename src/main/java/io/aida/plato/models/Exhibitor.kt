/*
 * Wraps an exhibitor's JSON, and each getter reads its field again on every call, giving an empty
 * string for a missing one. Products and documents come back as list views over the nested arrays,
 * and over empty arrays when those are absent.
 */
package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

class Exhibitor(private val json: JSONObject) {
    fun title(): String = json.optString("title")
    fun logoUrl(): String = json.optString("logo_url")
    fun contactPerson(): String = json.optString("contact_person")
    fun address(): String = json.optString("address")
    fun email(): String = json.optString("email")
    fun phone(): String = json.optString("phone")
    fun about(): String = json.optString("about")
    fun website(): String = json.optString("website")
    fun hall(): String = json.optString("hall")
    fun stall(): String = json.optString("stall")

    /** The exhibitor's categories, comma separated. */
    fun categories(): String {
        // A missing categories array gives an empty string, and ["Food", "Drink"] gives "Food,
        // Drink".
        val categories = json.optJSONArray("categories") ?: JSONArray()
        return List(categories.length()) { categories.getString(it) }.joinToString(", ")
    }

    fun products() = ProductList(json.optJSONArray("products") ?: JSONArray())
    fun documents() = DocumentList(json.optJSONArray("documents") ?: JSONArray())
}
