package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

class TagList(private val json: JSONArray) {
    val size get() = json.length()

    fun isEmpty() = size == 0

    operator fun get(position: Int) = Tag(json.getJSONObject(position))

    operator fun contains(tag: Tag) = (0 until size).any { get(it).id == tag.id }

    /** This list with the tag added, or taken away if it is in it. */
    fun toggled(tag: Tag) = TagList(JSONArray((0 until size).map { get(it) }.filter { it.id != tag.id }.map { it.json }
            .let { if (tag in this) it else it + tag.json }))

    override fun toString() = json.toString()
}

class Tag(val json: JSONObject) {
    val id: String get() = json.optString("id")
    val name: String get() = json.optString("name")
}

/** The user's requests for meeting slots. */
class SlotRequestList(private val json: JSONArray = JSONArray()) {
    override fun toString() = json.toString()
}
