@file:JvmName("UrlUtilsKt")

package fi.hs.android.common.api.network

fun pageParams() = emptySet<Pair<String, String>>()
/**
 * The set drops only identical pairs, so ("a" to 1, "a" to 2) keeps both.
 */
fun pageParams(vararg input: Pair<String, Any>): Set<Pair<String, String>> =
    input.map { it.first to it.second.toString() }.toSet()

/**
 * A null value drops its key entirely.
 */
fun pageParamsOfNotNull(vararg input: Pair<String, Any?>): Set<Pair<String, String>> =
    input.mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toSet()

fun Set<Pair<String, String>>.addParam(v: Pair<String, Any>): Set<Pair<String, String>> = this + (v.first to v.second.toString())
