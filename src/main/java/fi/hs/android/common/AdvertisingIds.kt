package fi.hs.android.common

/**
 * The advertising id known so far.
 */
val advertisingId: AdvertisingId
    get() = AdvertisingId.value
