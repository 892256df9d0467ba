package fi.hs.android.safe

/**
 * The release answer of [jwtPayload] when a token can't be parsed: no payload.
 */
fun <U> jwtPayloadFailure(): U? = null
