package io.aida.plato.managers

import android.content.Context
import io.aida.plato.components.base.AppComponent
import io.aida.plato.models.UserTask
import io.aida.plato.utils.json.JsonParser
import org.json.JSONObject

/**
 * The user's results of one challenge's tasks, kept on the device per scope, feature and challenge:
 * a JSON object of results by task id.
 */
class ChallengeTaskManager(context: Context, private val featureId: String, private val challengeId: String, scope: String) {
    private val preferences = AppComponent(scope).getPreferences(context, "challenge_tasks")
    private val key = "$featureId/$challengeId"

    private fun results() = JsonParser.parse(preferences.getString(key, null) ?: "{}")

    fun getUserTask(taskId: String): UserTask? = results().optJSONObject(taskId)?.let { UserTask(it) }

    /** Records the task as completed with the photo taken for it, beside the challenge's other results. */
    fun completePhotoTask(taskId: String, photoPath: String) {
        val results = results().put(taskId, JSONObject().put("completed", true).put("photo_path", photoPath))
        preferences.edit().putString(key, results.toString()).apply()
    }
}
