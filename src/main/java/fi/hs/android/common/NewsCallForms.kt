package fi.hs.android.common

/**
 * Receiver form of [assertExhaustive], for `when (...) { ... }.assertExhaustive()`.
 */
fun Any?.assertExhaustive() = assertExhaustive(this)
