/*
 * Fetches the advertising id with a blocking call and publishes it to AdvertisingId, so it has to
 * run off the main thread.
 */
package fi.hs.android.common

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertisingIdFetcher(
    private val context: Context,
) : () -> Unit {
    override fun invoke() {
        // An exception, limited ad tracking or a null id gives null, which becomes Missing; any
        // other id is wrapped in Set.
        val id = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
                .also {
                    logger.debug(AdvertisingIdObtainedLog(it))
                }?.let { info ->
                    if (!info.isLimitAdTrackingEnabled) {
                        info.id
                    } else {
                        null
                    }
                }
        } catch (e: Exception) {
            logger.error(e) { "could not obtain Advertising id info" }
            null
        }?.let(AdvertisingId::Set) ?: AdvertisingId.Missing
        logger.debug { "Advertising id: $id" }
        // Observers are notified only on a real change; Set is a data class, so the same id
        // fetched again compares equal.
        AdvertisingId.value.also { old ->
            if (old != id) {
                logger.debug { "Advertising id changed to: $id" }
                AdvertisingId.value = id
                AdvertisingId.notifyChange()
            }
        }
    }
}
