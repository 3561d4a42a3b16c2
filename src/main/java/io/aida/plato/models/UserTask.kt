package io.aida.plato.models

import org.json.JSONObject

/** The user's result of a challenge task. */
class UserTask(private val json: JSONObject) {
    val isCompleted get() = json.optBoolean("completed")
    val photoPath: String get() = json.optString("photo_path")
    val points get() = json.optInt("points")
}
