/*
 * Response body of both token calls; @Keep stops code shrinking from removing or renaming it.
 */
package fi.pridarel.player2.deviceapi

import androidx.annotation.Keep

@Keep
data class DeviceTokenResponse(
    val success: Boolean,
    val message: String,
    val token: String?,
    val decodedToken: DecodedToken?,
) {
    companion object {}
}
