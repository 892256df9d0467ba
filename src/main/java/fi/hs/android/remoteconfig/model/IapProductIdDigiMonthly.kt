package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

internal data class IapProductIdDigiMonthly(
    override val productId: String
) : RemoteConfig.IapProductIdDigiMonthly

/**
 * The product id of the monthly digital subscription sold in the app.
 */
internal fun Parser.iapDigiMonthly(): RemoteConfig.IapProductIdDigiMonthly =
    IapProductIdDigiMonthly(parseString(Key.IAP_PRODUCT_ID_DIGI_MONTHLY))
