/*
 * Registers the analytics singletons in a dependency container, where each get() resolves a
 * constructor argument by type when its definition is first requested. Interfaces such as
 * Analytics, KruxSegments and PersonalizationAnalytics are bound to concrete implementations, and
 * AnalyticsSwitch decides at creation time which optional integrations run.
 */
package fi.hs.android.analytics.koin

import com.google.firebase.analytics.FirebaseAnalytics
import fi.hs.android.analytics.AnalyticsSwitch
import fi.hs.android.analytics.AudienceProject
import fi.hs.android.analytics.FirebaseEvents
import fi.hs.android.analytics.FirebaseUserPropertyUpdater
import fi.hs.android.analytics.cdpProvider
import fi.hs.android.analytics.dummyKruxSegments
import fi.hs.android.analytics.firebaseUserProperties
import fi.hs.android.analytics.kruxSegments
import fi.hs.android.analytics.personalization.PageViewSender
import fi.hs.android.analytics.personalization.PersonalizationAnalyticsEngine
import fi.hs.android.analytics.personalization.VisitId
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.analytics.PersonalizationAnalytics
import com.fenravo.android.koin.snapModule

val analyticsModule = snapModule {

    single<Analytics>(definition = analyticsFactory)

    // Created eagerly; initialised only when the analytics switch enables it
    single(createdAtStart = true) {
        // The order of declarations does not matter here, because the switch is resolved lazily
        // from its own single further down the module.
        val analyticsSwitch: AnalyticsSwitch by inject()
        AudienceProject(get(), get()).also { project ->
            project.takeIf { analyticsSwitch.audienceProjectEnabled }?.init()
        }
    }

    single { cdpProvider(get(), get(), get(), get(), get(), get(), get(), get()) }

    // getInstance needs a Context, so get() here resolves one from the container.
    single { FirebaseAnalytics.getInstance(get()) }

    single { FirebaseEvents(get(), get(), get(), get()) }

    single { firebaseUserProperties(get(), get(), get(), get()) }

    single { FirebaseUserPropertyUpdater(get(), get(), get(), get(), get(), get()) }

    single<KruxSegments> {
        val analyticsSwitch: AnalyticsSwitch by inject()
        // This is a single, so the choice between real and dummy segments is fixed when it is
        // first resolved, and later switch changes do not replace it.
        if (analyticsSwitch.kruxEnabled) kruxSegments(get(), get()) else dummyKruxSegments()
    }

    single { PageViewSender(get(), get(), get(), get(), get(), get(), get(), get()) }
    single<PersonalizationAnalytics> { PersonalizationAnalyticsEngine(get(), get(), get(), get(), get(), get(), get()) }

    single { VisitId(get()) }

    single { AnalyticsSwitch(get()) }

}
