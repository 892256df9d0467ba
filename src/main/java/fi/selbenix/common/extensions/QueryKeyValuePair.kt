package fi.selbenix.common.extensions

/** One key of a URL query, with its value when it has one ("a=1" or "a"). */
data class QueryKeyValuePair(val key: String, val value: String?)
