/*
 * Indexed, read-only view over a JSON array of brochures, read as Document objects.
 */
package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

/** An exhibitor's brochures. */
class DocumentList(private val json: JSONArray) {
    val size get() = json.length()

    /**
     * Throws JSONException when position is out of range or the element is not an object.
     */
    operator fun get(position: Int) = Document(json.getJSONObject(position))
}

class Document(private val json: JSONObject) {
    val name: String get() = json.optString("name")
    val url: String get() = json.optString("url")
}
