package io.aida.plato.models

import org.json.JSONObject

/** An image in the sizes the server has it in: {"urls": [...]}. */
class Image(json: JSONObject) {
    val urls: List<String> = json.optJSONArray("urls")?.let { urls -> List(urls.length()) { urls.getString(it) } } ?: emptyList()
}
