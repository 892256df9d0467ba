package fi.selbenix.common

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject

/** The member name when it is a JSON object, otherwise null. */
fun JsonObject.objectWithName(name: String): JsonObject? = get(name)?.takeIf { it.isJsonObject }?.asJsonObject

fun JsonObject.arrayWithName(name: String): JsonArray? = get(name)?.takeIf { it.isJsonArray }?.asJsonArray

/** The member name whatever its type, or null when missing or JSON null. */
fun JsonObject.tryObjectWithName(name: String): JsonElement? = get(name)?.takeUnless { it.isJsonNull }

fun JsonElement.getStringValueOrNull(): String? =
    if (isJsonPrimitive && asJsonPrimitive.isString) asString else null
