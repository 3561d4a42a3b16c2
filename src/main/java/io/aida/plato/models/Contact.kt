package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

/** A user of the event, as the server sends it. */
class Contact(private val json: JSONObject) {
    fun getId(): String = json.optString("id")

    fun fullName() = listOf(json.optString("first_name"), json.optString("last_name")).filter { it.isNotEmpty() }.joinToString(" ")

    fun avatarText() = fullName().split(" ").filter { it.isNotEmpty() }.take(2).joinToString("") { it.substring(0, 1).uppercase() }

    fun status(): String = json.optString("status")
    fun designation(): String = json.optString("designation")
    fun company(): String = json.optString("company")
    fun phone(): String = json.optString("phone")
    fun email(): String = json.optString("email")
    fun assistantPhone(): String = json.optString("assistant_phone")
    fun about(): String = json.optString("about")
    fun imageUrl(): String = json.optString("image_url")
    fun sharingSettings() = SharingSettings(json.optJSONObject("sharing_settings") ?: JSONObject())

    /** The event sessions the user speaks at. */
    fun sessions(): List<EventSession> {
        val sessions = json.optJSONArray("sessions") ?: JSONArray()
        return List(sessions.length()) { EventSession(sessions.getJSONObject(it)) }
    }

    val isAdmin get() = json.optBoolean("admin")

    /** Whether this user may give the other a badge: badges are on, not to oneself, and only admins where the settings say so. */
    fun canAssignBadge(other: Contact, settings: BadgeSettings) =
            settings.enabled && other.getId() != getId() && (isAdmin || !settings.adminsOnly)

    override fun toString() = json.toString()

    companion object {
        fun updateEventType() = "contact_update"
    }
}

/** What a user shares with the users who scan them. */
class SharingSettings(private val json: JSONObject) {
    fun showsPhone() = json.optBoolean("phone")
    fun showsEmail() = json.optBoolean("email")
    fun showsAssistantPhone() = json.optBoolean("assistant_phone")
    fun allowsMeetings() = json.optBoolean("meetings")
}

/** Who may give badges to users: {"enabled": true, "admins_only": false}. */
class BadgeSettings(private val json: JSONObject) {
    val enabled get() = json.optBoolean("enabled")
    val adminsOnly get() = json.optBoolean("admins_only")
}
