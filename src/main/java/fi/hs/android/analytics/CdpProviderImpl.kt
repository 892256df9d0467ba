/*
 * Sends analytics page events to the Adobe Experience Platform Edge network and stores the
 * audience segment IDs that come back. Setup starts from a remote config observable. Once a CDP ID
 * is found and the Edge switch is on, the SDK extensions are registered and MobileCore is started,
 * and its start callback subscribes to advertising ID and consent changes. Only the consent
 * subscription sets isEnabled, and every public method returns early while it is false. Each event
 * is a nested XDM map of app info, location tags, the IAB consent string, identities and page
 * metadata, with null entries removed.
 */
package fi.hs.android.analytics

import android.app.Application
import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.adobe.marketing.mobile.Edge
import com.adobe.marketing.mobile.EdgeEventHandle
import com.adobe.marketing.mobile.ExperienceEvent
import com.adobe.marketing.mobile.InvalidInitException
import com.adobe.marketing.mobile.LoggingMode
import com.adobe.marketing.mobile.MobileCore
import com.adobe.marketing.mobile.MobilePrivacyStatus
import com.adobe.marketing.mobile.edge.consent.Consent
import com.adobe.marketing.mobile.edge.identity.Identity
import com.fenravo.android.pass
import com.fenravo.android.ifRelease
import com.fenravo.android.extensions.filterNotNull
import com.fenravo.android.extensions.getAppVersionName
import com.fenravo.android.extensions.isNotNullOrEmpty
import fi.hs.android.common.AdvertisingId
import fi.hs.android.common.Sextuple
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Leiki
import fi.hs.android.common.api.providers.BuildConfigProvider
import fi.hs.android.common.api.providers.CDPProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import fi.fenravo.kit.sanomakit_base.FenravoKit
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Nothing reaches the SDK until setup has finished and all six consent flags are granted.
 */
internal class CdpProviderImpl(
    observable: Observable<out RemoteConfig>,
    private val application: Application,
    private val analyticsSwitch: AnalyticsSwitch,
    private val buildConfigProvider: BuildConfigProvider,
    private val glimrHelper: GlimrHelper,
    private val settings: Settings,
    private val safe: Safe,
    private val consentProvider: ConsentProvider
) : CDPProvider {

    /**
     * Only the consent subscription in this class writes it, so it stays false if setup fails or
     * consent is never fully granted.
     */
    var isEnabled = false

    private var advertisingIdSubscription: Subscription? = null
    private var consentSubscription: Subscription? = null

    private val remoteConfigComponent: Observable<out RemoteConfig> = observable
    /**
     * The lambda returns true once SDK start has been requested, and false when the ID is missing
     * or the Edge switch is off. The InvalidInitException is thrown only to reach that false
     * branch.
     */
    private val initSubscription = remoteConfigComponent.runAndOnChangeUntilTrue { component ->
        try {
            // Release builds take the production ID and other builds the development ID. An empty
            // ID becomes null, so it fails the same check as a missing one.
            val stringId = ifRelease { component.cdpProductionId }
                .otherwise { component.cdpDevelopmentId }
                .takeIf { it.isNotNullOrEmpty() }

            if (stringId == null || !analyticsSwitch.adobeEdgeEnabled) {
                logger.error { "CDP Could get CDP ID" }
                throw InvalidInitException()
            }

            logger.debug { "Using CDP ID $stringId" }

            // The application and log level are set, and the Consent, Edge and Identity extensions
            // registered, before MobileCore.start, because the SDK expects extensions to be
            // registered before start.
            MobileCore.setApplication(application)
            MobileCore.setLogLevel(
                when (buildConfigProvider.buildType) {
                    BuildConfigProvider.BuildType.RELEASE -> LoggingMode.ERROR
                    else -> LoggingMode.VERBOSE
                }
            )
            Consent.registerExtension()
            Edge.registerExtension()
            Identity.registerExtension()

            // Runs after the SDK has started. It configures the SDK with the chosen ID and clears
            // stored identities, and only then subscribes to advertising ID and consent, so
            // isEnabled cannot turn true before configuration.
            MobileCore.start {
                logger.debug { "CDP started successfully" }
                MobileCore.configureWithAppID(stringId)
                MobileCore.resetIdentities()
                initialiseSubscriptions()
            }

            true
        } catch (exception: InvalidInitException) {
            logger.error(exception) { "Could not initialise CDP" }
            false
        }
    }

    /**
     * Lifecycle pause and start are forwarded only while enabled, so no lifecycle session is
     * tracked before consent.
     */
    override fun activityPaused() {
        if (!isEnabled) {
            logger.debug { "CDP not enabled, ignoring activityPaused" }
            return
        }

        MobileCore.lifecyclePause()
    }

    override fun activityResumed() {
        if (!isEnabled) {
            logger.debug { "CDP not enabled, ignoring activityResumed" }
            return
        }

        // Null passes no extra context data with the lifecycle start.
        MobileCore.lifecycleStart(null)
    }

    /**
     * The XDM payload is built at call time from the current tags, consent string and identities,
     * so each event reflects the state at the moment it is sent.
     */
    override fun sendEvent(
        analyticsMetadata: AnalyticsMetadata,
        leiki: Leiki?
    ) {
        if (!isEnabled) {
            logger.debug { "CDP not enabled, ignoring sendEvent" }
            return
        }

        val event = mapOf(
            "application" to applicationInfo,
            "placeContext" to glimrHelper.tags.placeContext,
            "consentStrings" to consents,
            "_fenravo" to mapOf(
                "identities" to identities,
                "page" to page(analyticsMetadata, leiki)
            )
        )

        logger.debug { "CDP sending event: $event" }

        val experienceEvent = ExperienceEvent.Builder()
            .setXdmSchema(event)
            .build()

        // The callback receives the Edge response handles and replaces the stored segments with
        // what they contain.
        Edge.sendEvent(experienceEvent) {
            logger.debug { "CDP event: $experienceEvent result: $it" }
            it.saveSegmentsFromResponse()
        }
    }

    /**
     * Collects segment IDs from every payload whose alias is appCdpSegments. For example, segments
     * [{id: 12}, {id: "a"}, {id: 12}] gives {"12", "a"}, because IDs are turned into strings and
     * put in a set.
     */
    private fun List<EdgeEventHandle>.saveSegmentsFromResponse() {
        try {
            val segments = mutableSetOf<String>()
            forEach { eventHandle ->
                eventHandle.payload.forEach { event ->
                    if (event["alias"] == "appCdpSegments") {
                        // If segments is missing or is not a list of maps, the cast throws. The
                        // catch below logs it and leaves settings.cdpSegments unchanged, since the
                        // assignment comes after the loop.
                        @Suppress("UNCHECKED_CAST")
                        (event["segments"] as ArrayList<Map<*, *>>).forEach { segment ->
                            segment["id"]?.let { segments.add(it.toString()) }
                        }
                    } else {
                        pass
                    }
                }
            }

            // Written even when no payload matched, so a response without segments stores an empty
            // set.
            settings.cdpSegments = segments
        } catch (e: Exception) {
            logger.error(e) { "Error processing edge segments" }
        }
    }

    private val applicationInfo: Map<String, String?>
        get() = mapOf(
            "name" to application.getAnalyticsAppName(),
            "version" to application.getAppVersionName()
        )

    /**
     * A single IAB TCF 2.0 entry. filterNotNull drops any null value, so with no stored consent
     * string, consentStringValue is left out instead of being sent as null.
     */
    private val consents: List<Map<String, Any>>
        get() {
            return listOf(
                mapOf<String, Any?>(
                    "consentStandard" to "IAB TCF",
                    "consentStandardVersion" to "2.0",
                    "consentStringValue" to FenravoKit.getInstance().latestIABConsentString,
                    "gdprApplies" to getGdprApplies(prefs),
                    "containsPersonalData" to false
                ).filterNotNull()
            )
        }

    /**
     * The same advertising ID is reported under three keys, and all three are dropped when
     * AdvertisingId is not Set. saID is dropped when there is no user profile or its adId is null.
     */
    private val identities: Map<String, String?>
        get() {
            val advertisingIdValue = (AdvertisingId.value as? AdvertisingId.Set)?.id

            return mapOf(
                "saID" to safe.userProfile?.adId,
                "GAID" to advertisingIdValue,
                "kruxID" to advertisingIdValue,
                "xandrID" to advertisingIdValue
            ).filterNotNull()
        }

    /**
     * Null metadata fields are removed. themeTags is split on commas only, so "news,sport" becomes
     * ["news", "sport"], while "news, sport" keeps the leading space in " sport".
     */
    private fun page(metadata: AnalyticsMetadata, leiki: Leiki?): Map<String, Any?> {
        return mapOf<String, Any?>(
            "pageType" to metadata.pageType,
            "fullCategory" to metadata.fullCategory,
            "category" to metadata.category,
            "author" to metadata.author,
            "contentLength" to metadata.contentLength,
            "pageVariant" to metadata.pageVariant,
            "paywallStatus" to metadata.paywallStatus,
            "themeTags" to metadata.themeTags?.split(","),
            "pageID" to metadata.pageId?.toString(),
            "pageName" to getPageName(metadata),
            "publishedDate" to metadata.publishedDate?.let { dateFormatter.format(it) },
            "dataTags" to leiki?.let(::leikiTags),
            "loggedIn" to safe.isLoggedIn,
            "appSiteID" to application.getAnalyticsAppSiteId()
        ).filterNotNull()
    }

    /**
     * Maps each tag group to its XDM key, and filterNotNull removes groups that are null.
     */
    private fun leikiTags(leiki: Leiki): Map<String, List<String>> {
        return mapOf(
            "brandSafetyTags" to leiki.brandsf,
            "contextTags" to leiki.kwCont,
            "IAB2Tags" to leiki.kwIab2,
            "locationTags" to leiki.kwLoc,
            "companyTags" to leiki.kwComp,
            "industryTags" to leiki.kwInd
        ).filterNotNull()
    }

    /**
     * Takes the first value of each listed tag, except customAudienceSegments, which is sent as
     * the whole list.
     */
    private val Map<String, List<String>>.placeContext: Map<String, Map<String, *>>
        get() {
            val tags = this

            // Latitude and longitude are always sent as 0f. filterNotNull removes only null
            // leaves, so the nested maps are still sent when all their tags are missing, just
            // empty.
            return mapOf(
                "geo" to mapOf(
                    "city" to tags["kvg103h"]?.firstOrNull(),
                    "postalCode" to tags["kvg106h"]?.firstOrNull(),
                    "_fenravo" to mapOf(
                        "country" to tags["kvg101h"]?.firstOrNull(),
                        "county" to tags["kvg102h"]?.firstOrNull(),
                        "district" to tags["kvg104h"]?.firstOrNull(),
                        "neighbourhood" to tags["kvg105h"]?.firstOrNull(),
                        "locationMethod" to tags["g109"]?.firstOrNull()
                    ).filterNotNull(),
                    "_schema" to mapOf(
                        "latitude" to 0f,
                        "longitude" to 0f
                    )
                ).filterNotNull(),
                "_fenravo" to mapOf(
                    "customAudienceSegments" to tags["g107"],
                    "companyDetails" to mapOf(
                        "headcountCategory" to tags["a501b"]?.firstOrNull(),
                        "turnoverCategory" to tags["a502b"]?.firstOrNull(),
                        "industryCode" to tags["a503b"]?.firstOrNull(),
                        "industryCategory" to tags["a504b"]?.firstOrNull()
                    ).filterNotNull()
                ).filterNotNull()
            )
        }

    /**
     * Lazy, so the default preferences are first opened on the first event and not at
     * construction. It is passed to getGdprApplies for the gdprApplies flag.
     */
    private val prefs: SharedPreferences by lazy {
        PreferenceManager.getDefaultSharedPreferences(application)
    }

    /**
     * The pattern adds milliseconds and an RFC 822 zone offset such as +0200. A fixed Locale.US
     * keeps the output the same whatever the device locale.
     */
    private val dateFormatter: SimpleDateFormat by lazy {
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US)
    }

    /**
     * Called from the SDK start callback, and both subscriptions are kept in fields.
     */
    private fun initialiseSubscriptions() {
        // New advertising IDs are reported only while enabled. An ID that arrives before consent
        // is sent by the grant branch below instead.
        advertisingIdSubscription = AdvertisingId.runAndOnChange {
            when (it) {
                is AdvertisingId.Set -> {
                    if (isEnabled) {
                        MobileCore.setAdvertisingIdentifier(it.id)
                    }
                }
                else -> pass
            }
        }

        // Combines the six consent flags into one boolean that is true only when all six are true.
        // For example, five granted with sppd denied gives false, and so opt-out.
        consentSubscription = consentProvider.purpose1Observable
            .join(
                consentProvider.spadObservable,
                consentProvider.spamObservable,
                consentProvider.spcxObservable,
                consentProvider.spmaObservable,
                consentProvider.sppdObservable,
                ::Sextuple
            )
            .map { (purpose1, spad, spam, spcx, spma, sppd) ->
                purpose1 && spad && spam && spcx && spma && sppd
            }
            .runAndOnChange { enabled ->
                if (enabled) {
                    // Opt-in, the consent update and the current advertising ID are sent on a
                    // grant. On a revoke, the SDK is set to opt-out and isEnabled turns false.
                    MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_IN)
                    (AdvertisingId.value as? AdvertisingId.Set)?.let {
                        MobileCore.setAdvertisingIdentifier(it.id)
                    }

                    // Every consent entry is sent as "y". No Consent.update is sent when consent
                    // is revoked.
                    val consent = mapOf(
                        "consents" to mapOf(
                            "collect" to mapOf(
                                "val" to "y"
                            ),
                            "_fenravo" to mapOf(
                                "spad" to mapOf("val" to "y"),
                                "spam" to mapOf("val" to "y"),
                                "spcx" to mapOf("val" to "y"),
                                "spma" to mapOf("val" to "y"),
                                "sppd" to mapOf("val" to "y")
                            )
                        )
                    )

                    logger.debug { "CDP Update consents: $consent" }

                    Consent.update(
                        consent
                    )
                } else {
                    MobileCore.setPrivacyStatus(MobilePrivacyStatus.OPT_OUT)
                }

                // Assigned after the privacy status call, so on a grant sendEvent starts sending
                // only after OPT_IN and the consent update have been issued.
                isEnabled = enabled
                logger.debug { "CDP isEnabled: $isEnabled" }
            }
    }
}
