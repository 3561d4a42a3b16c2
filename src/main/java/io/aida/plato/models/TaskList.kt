/*
 * Indexed view over a challenge's task array, each element read as a ChallengeTask.
 */
package io.aida.plato.models

import org.json.JSONArray

class TaskList(private val json: JSONArray) {
    fun size() = json.length()

    operator fun get(position: Int) = ChallengeTask(json.getJSONObject(position))
}
