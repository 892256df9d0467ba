package fi.selbenix.common

/** Wraps a value that may be null, so it can travel through Rx streams that reject nulls. */
data class Optional<out T>(val value: T?)
