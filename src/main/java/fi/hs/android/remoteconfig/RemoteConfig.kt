/*
 * Holds one complete, immutable set of app settings as a single value that implements the shared
 * RemoteConfig interface, so code written against that interface can read it without knowing this
 * class. Grouped settings use the interface's own nested types, imported by their short names,
 * while simple switches and identifiers are plain Boolean and String fields. The class has no
 * logic or shared state of its own; callers build it with every value and then only read from it.
 */
package fi.hs.android.remoteconfig

import fi.hs.android.common.api.config.RemoteConfig.Ads
import fi.hs.android.common.api.config.RemoteConfig.Audio
import fi.hs.android.common.api.config.RemoteConfig.AutoDownload
import fi.hs.android.common.api.config.RemoteConfig.BottomMenu
import fi.hs.android.common.api.config.RemoteConfig.Consents
import fi.hs.android.common.api.config.RemoteConfig.Icons
import fi.hs.android.common.api.config.RemoteConfig.IapProductIdDigiMonthly
import fi.hs.android.common.api.config.RemoteConfig.Onboarding
import fi.hs.android.common.api.config.RemoteConfig.Pages
import fi.hs.android.common.api.config.RemoteConfig.PersonalData
import fi.hs.android.common.api.config.RemoteConfig.PersonalizedFrontPageSetting
import fi.hs.android.common.api.config.RemoteConfig.Picture
import fi.hs.android.common.api.config.RemoteConfig.ReleaseCard
import fi.hs.android.common.api.config.RemoteConfig.SettingUrls
import fi.hs.android.common.api.config.RemoteConfig.SideMenu
import fi.hs.android.common.api.config.RemoteConfig.SoftPaywall
import fi.hs.android.common.api.config.RemoteConfig.SplitTests
import fi.hs.android.common.api.config.RemoteConfig.StickyCard
import fi.hs.android.common.api.config.RemoteConfig.StockMarketsWidget
import fi.hs.android.common.api.config.RemoteConfig.UserSessionTimeouts

/**
 * Because this is a data class, equality, hashCode, toString and copy cover all constructor
 * properties: two instances are equal only if every field matches, with stickyCards compared
 * element by element in order and allowedKruxSegments compared ignoring order. No parameter has a
 * default, so every value must be supplied. personalData has no override, so callers holding only
 * the interface type cannot reach it.
 */
data class RemoteConfig(
  override val ads: Ads,
  override val allowedKruxSegments: Set<String>,
  override val audio: Audio,
  override val autoDownload: AutoDownload,
  override val chartbeatEnabled: Boolean,
  override val kruxEnabled: Boolean,
  override val appCenterEnabled: Boolean,
  override val glimrEnabled: Boolean,
  override val audienceProjectEnabled: Boolean,
  override val adobeEdgeEnabled: Boolean,
  override val linkPulseEnabled: Boolean,
  override val bottomMenu: BottomMenu,
  override val cdpDevelopmentId: String,
  override val cdpProductionId: String,
  override val commentsEnabled: Boolean,
  override val consents: Consents,
  override val defaultLandingPageId: String,
  override val facebookAuthEnabled: Boolean,
  override val googleAuthEnabled: Boolean,
  override val homeScreenWidgetEndpoint: String,
  override val icons: Icons,
  override val iapProductIdDigiMonthly: IapProductIdDigiMonthly,
  override val onboarding: Onboarding,
  override val ordersEnabled: Boolean,
  override val pages: Pages,
  val personalData: PersonalData,
  override val picture: Picture,
  override val releaseCard: ReleaseCard,
  override val settingUrls: SettingUrls,
  override val sideMenu: SideMenu,
  override val softPaywall: SoftPaywall,
  override val splitTests: SplitTests,
  override val stickyCards: List<StickyCard>,
  override val userSessionTimeouts: UserSessionTimeouts,
  override val personalizedFrontPageSetting: PersonalizedFrontPageSetting,
  override val stockMarketsWidget: StockMarketsWidget,
) : fi.hs.android.common.api.config.RemoteConfig
