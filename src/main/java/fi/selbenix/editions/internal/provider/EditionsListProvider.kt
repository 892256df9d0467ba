/*
 * Derives a feed id by hashing a URL, and appends every element of one JSON array onto another,
 * each element read as an object.
 */
package fi.selbenix.editions.internal.provider

import fi.selbenix.common.Helpers
import org.json.JSONArray

internal fun urlToId(url: String): String = Helpers.sha256Hash(url)

internal fun JSONArray.append(itemsToAdd: JSONArray) {
    val length = itemsToAdd.length()
    var index = 0
    while (index < length) {
        this.put(itemsToAdd.getJSONObject(index))
        index++
    }
}
