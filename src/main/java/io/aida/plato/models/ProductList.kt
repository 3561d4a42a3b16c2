/*
 * Wraps an exhibitor's product array as Product objects.
 */
package io.aida.plato.models

import org.json.JSONArray
import org.json.JSONObject

class ProductList(private val json: JSONArray) {
    /**
     * Builds a new list on each call, one Product per element, in array order.
     */
    fun items() = List(json.length()) { Product(json.getJSONObject(it)) }
}

class Product(private val json: JSONObject) {
    val name: String get() = json.optString("name")
    val imageUrl: String get() = json.optString("image_url")
}
