package io.aida.plato.models

import org.json.JSONObject

/**
 * An entry of a feature's timeline. Entries sort newest first; two entries with the same id are
 * the same entry.
 */
abstract class TimelineEntry(protected val json: JSONObject) : Comparable<TimelineEntry> {
    val id: String get() = json.optString("id")
    open val createdAt: Long get() = json.optLong("created_at")
    val text: String get() = json.optString("text")
    val imageUrl: String get() = json.optString("image_url")

    override fun compareTo(other: TimelineEntry) =
            if (id == other.id) 0 else compareValuesBy(other, this, { it.createdAt }, { it.id })

    override fun toString() = json.toString()
}

/** A post of a user: text with hashtags, and an image, a video or an audio clip. */
class PostEntry(json: JSONObject) : TimelineEntry(json) {
    val author get() = Contact(json.optJSONObject("author") ?: JSONObject())
    val videoUrl: String get() = json.optString("video_url")
    val audioUrl: String get() = json.optString("audio_url")

    companion object {
        val typeName = "post"
    }
}

/** An entry of the event's feed, published by the organisers. */
class FeedEntry(json: JSONObject) : TimelineEntry(json) {
    val title: String get() = json.optString("title")

    companion object {
        val typeName = "feed"
    }
}

/** The timeline's filter entry, which stays at the top of the list. */
class PostFilterType : TimelineEntry(JSONObject().put("id", typeName)) {
    override val createdAt get() = Long.MAX_VALUE

    companion object {
        val typeName = "filter"
    }
}
