/*
 * Wraps a challenge's JSON and reads each field on access. Missing fields give empty strings, an
 * empty task list, or images with no URLs.
 */
package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

class Challenge(private val json: JSONObject) {
    val challengeId: String get() = json.optString("id")
    val title: String get() = json.optString("title")
    val taskList get() = TaskList(json.optJSONArray("tasks") ?: JSONArray())
    val background get() = Image(json.optJSONObject("background") ?: JSONObject())
    val image get() = Image(json.optJSONObject("image") ?: JSONObject())

    /**
     * A background counts as present only when its image lists at least one URL, so a missing
     * background object counts as none.
     */
    fun hasBackground() = background.urls.isNotEmpty()

    fun hasImage() = image.urls.isNotEmpty()

    override fun toString() = json.toString()
}
