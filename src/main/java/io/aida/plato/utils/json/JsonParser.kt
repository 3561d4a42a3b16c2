package io.aida.plato.utils.json

import org.json.JSONArray
import org.json.JSONObject

/** Reads the JSON text that screens pass to each other and that the app keeps on the device. */
object JsonParser {
    fun parse(json: String) = JSONObject(json)

    fun parseObject(json: String) = parse(json)

    fun parseArray(json: String) = JSONArray(json)
}
