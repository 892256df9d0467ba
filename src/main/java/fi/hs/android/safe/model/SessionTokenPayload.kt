/*
 * Moshi model of a session token payload; expiresIn reinterprets duration as seconds.
 */
package fi.hs.android.safe.model

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SessionTokenPayload(
        val exp: Long,
        val userProfile: UserProfileModel,
        val duration: Int
) {

    /**
     * Declared outside the constructor, so serialization skips it.
     */
    val expiresIn: Duration = duration.seconds
}
