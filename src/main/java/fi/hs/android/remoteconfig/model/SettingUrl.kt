/*
 * Builds SettingUrls by reading eight separate string keys through parseString, one key per field.
 */
package fi.hs.android.remoteconfig.model

import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

/**
 * Field and key names match except for customService, which reads SETTING_URL_CUSTOMER_SERVICE, so
 * a search by field name will not find its key.
 */
internal fun Parser.settingUrls(): SettingUrls = SettingUrls(
    accountBasedTargetingDescription = parseString(Key.SETTING_URL_ACCOUNT_BASED_TARGETING_DESCRIPTION),
    appBasedTargetingDescription = parseString(Key.SETTING_URL_APP_BASED_TARGETING_DESCRIPTION),
    customService = parseString(Key.SETTING_URL_CUSTOMER_SERVICE),
    infoForAdvertisers = parseString(Key.SETTING_URL_INFO_FOR_ADVERTISERS),
    privacyDescription = parseString(Key.SETTING_URL_PRIVACY_DESCRIPTION),
    privacyPolicy = parseString(Key.SETTING_URL_PRIVACY_POLICY),
    termsOfUse = parseString(Key.SETTING_URL_TERMS_OF_USE),
    personalizedFrontPage = parseString(Key.SETTING_URL_PERSONALIZED_FRONT_PAGE)
)
