/*
 * Builds the debug message for the fetched advertising id info when the logger calls it.
 */
package fi.hs.android.common

import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdObtainedLog(
    private val info: AdvertisingIdClient.Info?,
) : () -> Any {
    override fun invoke(): String = "obtained Advertising id info: $info"
}
