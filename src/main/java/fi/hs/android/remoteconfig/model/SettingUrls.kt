/*
 * Holds the eight setting URLs as non-null strings. Seven of them implement
 * RemoteConfig.SettingUrls, while appBasedTargetingDescription has no override and can be reached
 * only through this class.
 */
package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig

internal data class SettingUrls(
    override val accountBasedTargetingDescription: String,
    val appBasedTargetingDescription: String,
    override val customService: String,
    override val infoForAdvertisers: String,
    override val privacyDescription: String,
    override val privacyPolicy: String,
    override val termsOfUse: String,
    override val personalizedFrontPage: String
) : RemoteConfig.SettingUrls
