package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

/** A contact the user scanned: the user, how hot a lead it is, the tags and notes given to it. */
class ContactRecord(private val json: JSONObject) {
    fun getUser() = Contact(json.optJSONObject("user") ?: JSONObject())
    fun category() = json.optInt("category")
    fun tags() = TagList(json.optJSONArray("tags") ?: JSONArray())
    fun notes(): String = json.optString("notes")

    override fun toString() = json.toString()

    companion object {
        fun hotCategory() = 1
        fun warmCategory() = 2
        fun coldCategory() = 3
    }
}
