package fi.hs.android.safe

import com.nimbusds.jwt.SignedJWT
import com.fenravo.android.getOrThrowIfDebug
import com.fenravo.android.orThrowIfDebug
import com.squareup.moshi.JsonAdapter

/**
 * Parsing failure, null JSON or a null transform result all yield null, reported through
 * orThrowIfDebug.
 */
fun <T, U> jwtPayload(
    token: String,
    adapter: JsonAdapter<T>,
    transform: (token: String, act: T) -> U
): U? = runCatching { SignedJWT.parse(token) }.getOrThrowIfDebug()?.payload?.toString()?.let {
    adapter.fromJson(it)
}?.let { transform(token, it) }.orThrowIfDebug("Couldn't parse $token", ::jwtPayloadFailure)

/**
 * The release answer of [jwtPayload] when a token can't be parsed: no payload.
 */
fun <U> jwtPayloadFailure(): U? = null
