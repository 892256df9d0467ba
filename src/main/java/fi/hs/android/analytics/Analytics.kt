/*
 * Builds an Analytics implementation from a Koin scope. Screen opens and plain events go to
 * Firebase, while section views and article views go through builder objects that are handed the
 * injected collaborators. Collaborators are resolved through scope.inject, so each is looked up on
 * first use rather than when the object is built. start sets up long-lived subscriptions: a Krux
 * consent updater, a login observer that clears the Engine's login state when the user is logged
 * out, and an observer that pushes the profile's ad id into the Engine. The analytics switch gates
 * Chartbeat in section views, article views and user interaction.
 */
package fi.hs.android.analytics

import android.app.Activity
import android.content.Context
import com.fenravo.android.extensions.appVersionCode
import com.fenravo.android.extensions.appVersionName
import com.fenravo.android.pass
import com.fenravo.android.time.Duration
import fi.hs.android.analytics.personalization.PageViewSender
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.analytics.Action
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.analytics.ArticleViewBuilder
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.analytics.PersonalizationAnalytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Leiki
import fi.hs.android.common.api.providers.CDPProvider
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.state.UserEntitlements
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_analytics_chartbeat.events.UserInteractionEvent
import fi.fenravo.kit.sanomakit_analytics_chartbeat.events.UserInteractionEventType
import fi.fenravo.kit.sanomakit_analytics_krux.Krux
import info.ljungqvist.yaol.Subscription
import mu.KotlinLogging
import org.koin.core.scope.Scope

fun analytics(scope: Scope): Analytics = object : Analytics {
    override fun openScreen(screenName: String) {
        firebaseEvents.sendContentView(screenName)
    }

    override fun sendEvent(category: String, action: String, label: String?, value: String?) {
        logger.debug { "sendEvent() called with: category = [$category], action = [$action], label = [$label], value = [$value]" }

        firebaseEvents.sendEvent(category, action, label, value)
    }

    override fun sendSectionView(
        activity: Activity,
        metadata: AnalyticsMetadata,
        eventType: EventType,
        action: Action?,
        trackPage: Boolean,
        trackUser: Boolean,
        page: RemoteConfig.Page?,
        duration: Duration?,
        orientation: String?,
        isArticleView: Boolean,
        customData: Map<String, String>?,
        leiki: Leiki?,
    ) {
        logger.debug { "performSendSectionView() called with: pageId = [${page?.id}], duration = [$duration], eventType = [$eventType], metadata = [$metadata]" }

        // When the page has a split test variant, it is added under the test-group key on top of
        // customData, with a null customData treated as empty. Otherwise customData passes through
        // unchanged and may stay null. For example, null customData with variant "B" yields a
        // one-entry map.
        val splitTestCustomData = page?.splitTestVariant
            ?.let { customData.orEmpty() + mapOf("user.profile.profileInfo.testGroup" to it) } ?: customData

        // A new builder is made for every call. trackPage becomes withContent, trackUser becomes
        // storeAsLast, and isArticleView forces the Firebase event.
        SectionViewBuilder(
            audienceProject = audienceProject,
            cdpProvider = cdpProvider,
            firebaseEvents = firebaseEvents,
            kruxSegments = kruxSegments,
            linkPulse = linkPulse,
            pageViewSender = pageViewSender,
            safe = safe,
            userEntitlements = userEntitlements,
            action = action,
            customParams = splitTestCustomData,
            deviceOrientation = orientation,
            duration = duration,
            eventType = eventType,
            forceFirebaseEvent = isArticleView,
            leiki = leiki,
            metadata = metadata,
            page = page,
        ).sendAnalytics(
            activity = activity,
            withContent = trackPage,
            storeAsLast = trackUser,
            appVersionName = customAppVersionName,
            chartbeatEnabled = analyticsSwitch.chartbeatEnabled,
        )
    }

    // Nothing is sent here: a new builder gets the injected collaborators and the article
    // arguments. The Chartbeat flag is read when the builder is created, so a later change to the
    // switch does not reach an existing builder.
    override fun articleViewBuilder(
        article: Article,
        source: ArticleSource,
        action: Action,
        duration: Long,
        appear: Boolean
    ): ArticleViewBuilder =
        ArticleViewBuilderImpl(audienceProject, cdpProvider, firebaseEvents, linkPulse, kruxSegments, pageViewSender, personalizationAnalytics, safe, userEntitlements, article, source, action, duration, appear, analyticsSwitch.chartbeatEnabled)

    override fun onUserInteraction() {
        // takeIf yields null when Chartbeat is disabled, so Engine.send is still called but
        // receives null instead of an event.
        Engine.send(
            UserInteractionEvent().apply {
                type = UserInteractionEventType.USER_INTERACTED
            }.takeIf { analyticsSwitch.chartbeatEnabled }
        )
    }

    // These delegated properties look up their instances in the scope on first access, so the
    // scope must be able to provide each type before a method that uses it runs.
    val audienceProject: AudienceProject by scope.inject()
    val cdpProvider: CDPProvider by scope.inject()
    val consentProvider: ConsentProvider by scope.inject()
    val firebaseEvents: FirebaseEvents by scope.inject()
    val kruxSegments: KruxSegments by scope.inject()
    val linkPulse: LinkPulse by scope.inject()
    val pageViewSender: PageViewSender by scope.inject()
    val personalizationAnalytics: PersonalizationAnalytics by scope.inject()
    val safe: Safe by scope.inject()
    val unpersistedSettings: UnpersistedSettings by scope.inject()
    val userEntitlements: UserEntitlements by scope.inject()
    val analyticsSwitch: AnalyticsSwitch by scope.inject()
    // Combines the version name and code, so name "5.2" with code 120 gives "5.2 (120)". It is
    // computed once, on first access.
    val customAppVersionName: String by lazy { scope.get<Context>().getCustomAppVersionName() }

    // These hold the subscriptions created in start and stay null until start runs.
    private var isLoggedInSubscription: Subscription? = null
    private var adIdSubscription: Subscription? = null
    private var kruxConsentUpdater: Subscription? = null

    override fun start() {
        // The real or dummy updater is chosen from kruxEnabled, and both are started with the same
        // consent provider, Safe and unpersisted settings.
        kruxConsentUpdater = (if (analyticsSwitch.kruxEnabled) KruxConsentUpdater else DummyKruxConsentUpdater)
            .start(consentProvider, safe, unpersistedSettings)

        isLoggedInSubscription = safe.isLoggedInObservable
            .runAndOnChange { isLoggedIn ->
                when {
                    // A logged-in value needs no action here; only the logged-out branch changes
                    // Engine state.
                    isLoggedIn -> pass
                    !isLoggedIn -> {
                        // Clears the Engine login to the no-login type and removes its MD5 user
                        // id.
                        Engine.setLogin(null, Engine.LoginType.LOGIN_TYPE_NONE, false)
                        Engine.setShogunIdMD5(null)
                    }
                }
            }

        // The ad id is null whenever the profile is null, and that null is passed to setFenravoAdId
        // as well.
        adIdSubscription = safe.userProfileObservable.map { it?.adId }.runAndOnChange(Engine.getInstance()::setFenravoAdId)
    }
}

/**
 * A single top-level logger, shared by the analytics object in this file.
 */
val logger = KotlinLogging.logger {}

fun Context.getCustomAppVersionName() = "$appVersionName ($appVersionCode)"

/**
 * The cast throws if the Engine has no Krux backend or returns a backend of another type.
 */
val Engine.krux: Krux get() = getBackend(BackendType.KRUX) as Krux
