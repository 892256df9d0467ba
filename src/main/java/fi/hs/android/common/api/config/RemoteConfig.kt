/*
 * Declares the read-only shape of the remotely delivered configuration: feature switches, URLs,
 * page and menu layout, ads, split tests and session timeouts. Members are abstract, so values
 * come from implementations; the only logic here is Ads.calculateExtraLayoutSpace and the null
 * default of segmentTimeToShow. Pages, bottom menu and side menu share the sealed Page hierarchy,
 * whose enums carry Moshi @Json names that map config strings to constants. Audio sources follow
 * the same sealed pattern, with a singleton Unknown.
 */
package fi.hs.android.common.api.config

import com.fenravo.android.time.Duration
import com.squareup.moshi.Json
import fi.hs.android.common.api.common.Size
import kotlin.math.max

interface RemoteConfig {
    // **************************************************************************************
    // * General
    val settingUrls: SettingUrls

    // **************************************************************************************
    // * Features

    val linkPulseEnabled: Boolean                   // LinkPulse
    val kruxEnabled: Boolean                        // Krux
    val adobeEdgeEnabled: Boolean                   // Adobe Edge
    val chartbeatEnabled: Boolean                   // Chartbeat

    val facebookAuthEnabled: Boolean // Facebook Auth
    val googleAuthEnabled: Boolean // Google Auth

    val glimrEnabled: Boolean // Whether or not Glimr is enabled

    val ordersEnabled: Boolean

    val audio: Audio

    // * Android specific
    val defaultLandingPageId: String
    val appCenterEnabled: Boolean // AppCenter
    val audienceProjectEnabled: Boolean

    val releaseCard: ReleaseCard

    val onboarding: Onboarding

    val consents: Consents

    val ads: Ads

    val pages: Pages

    val bottomMenu: BottomMenu

    val sideMenu: SideMenu

    val personalizedFrontPageSetting: PersonalizedFrontPageSetting

    val allowedKruxSegments: Set<String>

    val autoDownload: AutoDownload

    val cdpProductionId: String

    val cdpDevelopmentId: String

    val iapProductIdDigiMonthly: IapProductIdDigiMonthly

    val homeScreenWidgetEndpoint: String

    // AB / MVT
    val splitTests: SplitTests

    val stickyCards: List<StickyCard>

    val softPaywall: SoftPaywall

    val picture: Picture

    val icons: Icons

    val userSessionTimeouts: UserSessionTimeouts

    val commentsEnabled: Boolean

    val stockMarketsWidget: StockMarketsWidget

    // **************************************************************************************
    // * General
    enum class UserSession {
        /**
         * Keys of UserSessionTimeouts; the map need not hold a Duration for every constant.
         */
        DEFAULT,
        ARTICLE,
        EDITION,
        MEDIA_GALLERY,
        VIDEO_PLAYER,
        WEBVIEW,
        SETTINGS,
        FEED,
        UNKNOWN;
    }

    /**
     * As a Map, get returns null for a UserSession with no entry, so callers must handle the
     * missing case.
     */
    interface UserSessionTimeouts : Map<UserSession, Duration>

    // * Android specific
    interface ReleaseCard {
        /**
         * All four fields are nullable and independent, so a card may carry a title without a
         * button, for example.
         */
        val text: String?
        val title: String?
        val buttonText: String?
        val buttonUrl: String?
    }

    interface Consents {
        val privacyManagerId: String
        val refreshInterval: Duration
    }

    interface SettingUrls {
        val customService: String
        val termsOfUse: String
        val privacyPolicy: String
        val privacyDescription: String
        val accountBasedTargetingDescription: String
        val infoForAdvertisers: String
        val personalizedFrontPage: String
    }

    interface PersonalizedFrontPageSetting {
        val enabled: Boolean
        val splitTestName: String
        val optedInVariantName: String
        val optedOutVariantName: String
    }

    interface Onboarding {
        val locationPermissionInfoUrl: String

        /**
         * Cards and Ads are nested here, separate from the top-level Ads interface of the same
         * name.
         */
        val cards: Cards

        interface Cards {
            val displayDelayBetweenCards: Duration
            val displayDuration: Duration
        }

        val ads: Ads

        interface Ads {
            val noShowPeriod: Duration
        }
    }

    // **************************************************************************************
    // * Android specific

    interface Ads {

        /** In screen heights. Used for lazy-loading. */
        val lazyLoadingScreenHeightsBeforeLoadingArticles: Double
        /**
         * Feeds have their own value; calculateExtraLayoutSpace picks this one or the article one
         * through its screenHeights lambda.
         */
        val lazyLoadingScreenHeightsBeforeLoadingFeeds: Double

        /**
         * Raises both entries of extraLayoutSpace in place to at least multiplier times the chosen
         * screen-heights value and never lowers them; the array must have at least two entries.
         * Example: multiplier 2000, value 1.5, array [1000, 4000] becomes [3000, 4000].
         */
        fun calculateExtraLayoutSpace(
            screenHeightMultiplier: Int,
            extraLayoutSpace: IntArray,
            screenHeights: (ads: Ads) -> Double
        ) {
            // toInt truncates toward zero, so 3 * 0.5 = 1.5 becomes 1.
            val extraLayoutSpaceRatio = (screenHeightMultiplier * screenHeights(this)).toInt()
            // Both directions get at least the computed space
            extraLayoutSpace[0] = max(extraLayoutSpace[0], extraLayoutSpaceRatio)
            extraLayoutSpace[1] = max(extraLayoutSpace[1], extraLayoutSpaceRatio)
        }

        /** Do we allow ad scaling, when the ad size is determined to be different from what we expect? */
        val adScalingEnabled: Boolean

        /** Time before ad segments are shown; null leaves the time from settings in force. */
        val segmentTimeToShow: Duration? get() = null

        /**
         * Base settings for one ad slot; CoverAdConfig extends it with timing and an on/off flag.
         */
        interface AdConfig {

            /** [<A-z0-9> 0-9]+ **/
            val placementSuffix: String

            val sizes: Set<Size>
        }

        interface CoverAdConfig : AdConfig {
            val autoCloseDelay: Duration
            val closeButtonDelay: Duration
            val enabled: Boolean
        }

        /**
         * Nullable like the two article ads below, so each slot may have no configuration at all.
         */
        val coverAd: CoverAdConfig?

        val articleMiddleAd: AdConfig?

        val articleBottomAd: AdConfig?

        enum class ArticleOrigin {
            // The @Json names map the config strings "online" and "edition" to these constants.
            @Json(name = "online")
            ONLINE,

            @Json(name = "edition")
            EDITION,
        }

        /**
         * Placement of one ad inside an article; whether it shows depends on the two predicates,
         * which implementations decide.
         */
        interface InArticleAd {
            val position: Int
            val config: AdConfig

            fun isHiddenBySubscription(isPremium: Boolean): Boolean
            fun visibleIn(origin: ArticleOrigin): Boolean
        }

        interface InArticleAds {
            val ads: List<InArticleAd>
        }

        val inArticleAds: InArticleAds

        /**
         * A Set, so repeated keywords collapse to one entry.
         */
        val forbiddenKeywords: Set<String>
    }

    interface SoftPaywall {
        val enabled: Boolean
        val displayInterval: Int
    }

    interface Picture {
        /**
         * Callers may omit width, passing null; an overriding implementation inherits this default
         * and cannot declare its own.
         */
        fun getFinalUrl(originalUrl: String, width: Int? = null): String
        val defaultSize: Int
    }

    /**
     * The stickyCards property is typed as List<StickyCard>, not as this interface.
     */
    interface StickyCards : List<StickyCard>

    interface StickyCard {
        val type: String // @Json(name = singleCover, topBar, notifications)
        val showForApi: List<Int>? // [29,30,32]
        val text: String
    }

    interface SplitTests {
        /**
         * Example of qualified name:
         * "currentSubscriptionActive -> NO"
         *
         * Fully qualified name:
         * "variant(currentSubscriptionActive, NO)"
         *
         * @return list of fully qualified names
         */
        val activeFullyQualifiedVariantNames: List<String>

        /**
         * Example:
         * isVariantActive("changeSubscriptionInfo") and
         * isVariantActive("currentSubscriptionActive", "YES")
         */
        fun isVariantActive(name: String): Boolean

        /**
         * Checks one named variant of a test, unlike the one-argument form that takes only the
         * test name.
         */
        fun isVariantActive(name: String, variant: String): Boolean
    }

    /**
     * As a Map, get returns null for an icon key with no entry.
     */
    interface Icons : Map<String, Icon>

    interface Icon {
        val active: String
        val inactive: String
    }

    interface AutoDownload {
        val enabled: Boolean
        val maxDelay: Duration
    }

    interface IapProductIdDigiMonthly {
        val productId: String
    }

    /**
     * Being a Set, equal pages appear once; the id lookups return null when nothing matches and
     * the type lookups may return empty collections.
     */
    interface Pages : Set<Page> {
        fun pageById(id: String): Page?
        fun featurePages(type: Page.FeatureType): Collection<Page.FeaturePage>
        fun feedPages(type: Page.FeedType): Collection<Page.FeedPage>
        fun linkPage(id: String): Page.Link?
        fun feedPage(id: String): Page.FeedPage?
    }

    /**
     * The five nested subclasses are abstract but not sealed, so concrete pages can live elsewhere
     * while a when over Page still needs only these five branches.
     */
    sealed class Page {
        abstract val id: String
        /**
         * The only var in Page, so description can be reassigned after construction.
         */
        abstract var description: String?
        abstract val name: String
        abstract val topBarWidgets: List<TopBarWidget>
        abstract val splitTestVariant: String?

        abstract fun isFeed(feedType: FeedType): Boolean
        abstract fun isFeature(featureType: FeatureType): Boolean

        abstract class FeedPage : Page() {
            abstract val onboardingCardStack: List<String>
            abstract val articleImpressionSource: String?
            abstract val feedType: FeedType
            abstract val url: String
        }

        abstract class FeaturePage : Page() {
            abstract val featureType: FeatureType
        }

        abstract class WebViewPage : Page() {
            abstract val url: String
        }

        abstract class Link : Page() {
            abstract val url: String
        }

        abstract class Unknown : Page()

        enum class FeatureType {
            @Json(name = "rating")
            RATING,

            @Json(name = "settings")
            SETTINGS,

            @Json(name = "notifications")
            NOTIFICATIONS,

            @Json(name = "weather")
            WEATHER,

            @Json(name = "audio")
            AUDIO,

            @Json(name = "library")
            LIBRARY,

            @Json(name = "papers")
            PAPERS,

            @Json(name = "podcasts")
            PODCASTS,

            UNKNOWN
        }

        enum class FeedType {
            @Json(name = "savedArticles")
            SAVED_ARTICLES,

            @Json(name = "followedTags")
            FOLLOWED_TAGS,

            @Json(name = "personal")
            PERSONAL,

            @Json(name = "latestNews")
            LATEST_NEWS,

            @Json(name = "frontPage")
            FRONT_PAGE,

            @Json(name = "search")
            SEARCH,

            UNKNOWN
        }

        enum class TopBarWidget {
            @Json(name = "weather")
            WEATHER,

            @Json(name = "notifications")
            NOTIFICATIONS,

            @Json(name = "savedArticles")
            SAVED_ARTICLES,

            @Json(name = "archive")
            ARCHIVE,

            @Json(name = "subscriptionButton")
            SUBSCRIPTION_BUTTON,

            @Json(name = "visio")
            VISIO,

            @Json(name = "stockMarkets")
            STOCK_MARKETS,

            UNKNOWN
        }
    }

    interface SideMenu {
        val sections: List<SideMenuSection>
    }

    /**
     * A section may have no name; its pages use the same Page types as the bottom menu.
     */
    interface SideMenuSection {
        val name: String?
        val pages: List<Page>
    }

    interface BottomMenu {
        val pages: List<Page>
    }

    /**
     * Declares no members.
     */
    interface PersonalData

    interface Audio {
        val listenFromNotifications: Boolean
        val sources: List<Source>

        /**
         * Unknown is an object, so it is a single instance that can be matched by identity in a
         * when.
         */
        sealed class Source {
            abstract class Edition : Source() {
                abstract val name: String
            }

            abstract class Deep : Source() {
                abstract val name: String
                abstract val url: String
            }

            // Inside Source this name shadows RemoteConfig.Page, so an unqualified Page here
            // refers to this class.
            abstract class Page : Source() {
                abstract val id: String
            }

            abstract class SavedArticles : Source() {
                abstract val id: String
            }

            object Unknown : Source()
        }
    }

    interface StockMarketsWidget {
        /**
         * Null when no link page is configured for the widget.
         */
        val page: Page.Link?
    }
}
