package io.aida.plato.utils.json

import org.json.JSONObject

/** Builds a JSON object one member at a time. */
class JsonBuilder {
    private val json = JSONObject()

    fun put(key: String, value: Any?): JsonBuilder {
        json.put(key, value)
        return this
    }

    fun build() = json
}
