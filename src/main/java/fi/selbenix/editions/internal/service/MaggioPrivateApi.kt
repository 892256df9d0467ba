package fi.selbenix.editions.internal.service

import fi.selbenix.maggio.reader.Maggio

/** Sets reader options that only the Editions library may change. */
internal object MaggioPrivateApi {
    fun injectPreplacedAdsMode(maggio: Maggio, enabled: Boolean) {
        maggio.preplacedAdsEnabled = enabled
    }

    fun injectEnableCrosswords(maggio: Maggio, enabled: Boolean) {
        maggio.crosswordsEnabled = enabled
    }
}
