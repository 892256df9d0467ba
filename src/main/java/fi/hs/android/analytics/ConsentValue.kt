/*
 * Groups the foreground, consent, advertising id, login and spad state; as a data class, equality
 * compares all five fields.
 */
package fi.hs.android.analytics

import fi.hs.android.common.AdvertisingId

data class ConsentValue(
    val inForeground: Boolean,
    val odcConsent: Boolean,
    val advertisingId: AdvertisingId,
    val loggedIn: Boolean,
    val spadEnabled: Boolean,
)
