package fi.fenravo.kit.sanomakit_advertisement.model

import android.util.Pair
import fi.fenravo.kit.sanomakit_advertisement.providers.SKAdProviderAppNexus
import fi.fenravo.kit.sanomakit_analytics_base.events.SKLeikiInformation

/**
 * The settings shared by all ads of a provider; read again on every load, so changes apply to the
 * next load. autoRefreshInterval is in seconds (0: no refresh).
 */
class SKAppNexusGlobalConfiguration {
    var autoRefreshInterval: Int = 0
    var isLocationCollectionDisabled: Boolean = false
    var locationDecimalDigitsNumber: Int = -1
    var shouldReloadOnResume: Boolean = false
    /** True until the user has consented to the collection of device data. */
    var deviceDataCollectionDisabled: Boolean = true
    var targetingMode: SKAdProviderAppNexus.TargetingMode = SKAdProviderAppNexus.TargetingMode.KEY_VALUE_TARGETING
    var leikiInformation: SKLeikiInformation? = null
    var customKeyValues: List<Pair<String, String>> = emptyList()
}
