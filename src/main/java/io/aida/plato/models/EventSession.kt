package io.aida.plato.models

import org.json.JSONObject

/** A session of the event's agenda; times in milliseconds since the epoch. */
class EventSession(private val json: JSONObject) {
    val title: String get() = json.optString("title")
    val startTime get() = json.optLong("start_time")
    val endTime get() = json.optLong("end_time")
    val room: String get() = json.optString("room")
    val track: String get() = json.optString("track")
}

/** Which sessions an agenda shows: those of the tracks given, or all. */
class EventFilter(private val tracks: Set<String> = emptySet()) {
    fun accepts(session: EventSession) = tracks.isEmpty() || session.track in tracks
}

/** How an agenda shows its days and times. */
class EventCalendarConfig(val dayFormat: String = "EEEE d MMMM", val timeFormat: String = "HH:mm")
