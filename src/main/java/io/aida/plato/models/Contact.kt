package io.aida.plato.models

import org.json.JSONObject

/** A user of the event, as the server sends it. */
class Contact(private val json: JSONObject) {
    fun getId(): String = json.optString("id")

    fun fullName() = listOf(json.optString("first_name"), json.optString("last_name")).filter { it.isNotEmpty() }.joinToString(" ")

    val isAdmin get() = json.optBoolean("admin")

    override fun toString() = json.toString()
}
