package io.aida.plato.models

import org.json.JSONObject

/** A user of the event, as the server sends it. */
class Contact(private val json: JSONObject) {
    fun getId(): String = json.optString("id")

    override fun toString() = json.toString()
}
