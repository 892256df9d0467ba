package fi.hs.android.article

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenravo.snap.aluemedia.createDummySavedArticlesService
import com.fenravo.snap.aluemedia.createDummyUserTagsService
import com.fenravo.snap.aluemedia.koin.settingsProvider
import fi.fenravo.snap.app.koin.snapAppModule
import fi.fenravo.snap.app.setDataBindingComponent
import fi.hs.android.analytics.koin.analyticsModule
import fi.hs.android.appnexus.adFactoryProvider
import fi.hs.android.appnexus.koin.appNexusModule
import fi.hs.android.article.koin.articleModule
import fi.hs.android.article.persistence.koin.articlePersistenceModule
import fi.hs.android.audioplayer.koin.audioPlayerModule
import fi.hs.android.audioservice.koin.audioServiceModule
import fi.hs.android.cards.koin.cardsModule
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.koin.commonModule
import fi.hs.android.consent.koin.consentModule
import fi.hs.android.dialogs.koin.dialogModule
import fi.hs.android.lanecontentservice.koin.laneContentServiceModule
import fi.hs.android.library.koin.libraryModule
import fi.hs.android.linkpulse.dummyLinkPulse
import fi.hs.android.location.koin.locationModule
import fi.hs.android.mediagallery.koin.mediaGalleryModule
import fi.hs.android.notifications.koin.notificationsModule
import fi.hs.android.rating.koin.ratingModule
import fi.hs.android.remoteconfig.koin.remoteConfigModule
import fi.hs.android.richiead.RichieAdFragment
import fi.hs.android.richiead.koin.richieModule
import fi.hs.android.safe.koin.safeModule
import fi.hs.android.settings.koin.settingsModule
import fi.hs.android.weather.koin.weatherModule
import fi.hs.android.widget.koin.widgetModule
import info.ljungqvist.yaol.immutableObservable
import org.koin.android.ext.koin.androidContext
import org.koin.core.context.GlobalContext
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.server.StandInServer
import testing.fakeBy

/**
 * The app as far as it is joined: the stand-in server and Koin. When the manifest's application
 * (SnapApplication) has started Koin, that is used as it is. Until then this starts the parts' own
 * Koin modules, plus, for what the app and brand parts have not bound yet, the brand's dummy
 * services and settings and a component provider that makes only the pages the article pager asks for.
 */
object ArticleApp {

    fun start(): org.koin.core.Koin {
        StandInServer.start()
        val app = RuntimeEnvironment.getApplication()
        GlobalContext.getOrNull()?.let { koin ->
            // started for this application (by SnapApplication, or earlier in this test); a Koin of an
            // earlier test's application is dropped
            if (koin.getOrNull<Application>() === app) return koin
            stopKoin()
        }
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).versionName = "1.0"
        val parts = listOf(
            analyticsModule, appNexusModule, articleModule, articlePersistenceModule, audioPlayerModule,
            audioServiceModule, cardsModule, commonModule, consentModule, dialogModule, laneContentServiceModule,
            libraryModule, locationModule, mediaGalleryModule, notificationsModule, ratingModule, remoteConfigModule,
            richieModule, safeModule, settingsModule, snapAppModule, weatherModule, widgetModule
        ).map { it.module }
        val notYetBound = module {
            single<ComponentProvider> {
                fakeBy { name, args -> if (name == "createRichieAdFragment") RichieAdFragment.createFragment(args[0] as Int) else null }
            }
            single<SegmentProvider> { fakeBy { _, _ -> null } }
            single<Settings> { fi.hs.android.common.settings(androidContext()) }
            single<AppRandom> { object : AppRandom { override val longObservable = immutableObservable(42L) } }
            single { createDummySavedArticlesService() }
            single { createDummyUserTagsService() }
            single { settingsProvider() }
            single<LinkPulse> { dummyLinkPulse() }
            single { adFactoryProvider(get(), setOf(Article.LayoutModel.ARTICLE_LAYOUT_ADVERT), emptySet(), get(), get(), get(), get(), get()) }
        }
        val koin = startKoin { androidContext(app); modules(parts + notYetBound) }.koin
        setDataBindingComponent(koin.get(), koin.get(), koin.get(), koin.get(), koin.get())
        return koin
    }

    /** Every text on the screen, depth first. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString()).filter { view.isShown && it.isNotBlank() }
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity): List<String> = texts(activity.window.decorView)

    /** The activity the given one started last. */
    fun startedBy(activity: Activity): Intent? = shadowOf(activity).nextStartedActivity
}
