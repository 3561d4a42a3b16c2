package io.aida.plato.models

import org.json.JSONObject

/** A task of a challenge; its "type" is one of quiz, qr_code, photo, gps_checkin and puzzle. */
class ChallengeTask(private val json: JSONObject) {
    val id: String get() = json.optString("id")
    val title: String get() = json.optString("title")
    val description: String get() = json.optString("description")
    val points: Int get() = json.optInt("points")
    private val type: String get() = json.optString("type")
    val isQuiz get() = type == "quiz"
    val isQrCode get() = type == "qr_code"
    val isPhoto get() = type == "photo"
    val isGpsCheckin get() = type == "gps_checkin"
    val isPuzzle get() = type == "puzzle"

    fun hasPoints() = points > 0

    /** The points the user earned: what the result holds, else the task's points. */
    fun getPoints(userTask: UserTask) = if (userTask.points > 0) userTask.points else points

    override fun toString() = json.toString()
}
