/*
 * Registers the app's dependency definitions with Koin through snapModule, mostly as singletons
 * whose arguments come from other registered definitions via get(). Some singletons pick an
 * implementation when they are first created, so that choice holds for the container's lifetime.
 * The ComponentProvider only changes how tag feed fragments are created.
 */
package com.fenravo.snap.aluemedia.koin

import androidx.fragment.app.Fragment
import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import com.fenravo.snap.aluemedia.createDummySavedArticlesService
import com.fenravo.snap.aluemedia.createDummyUserTagsService
import fi.hs.android.analytics.AnalyticsSwitch
import fi.hs.android.appnexus.adFactoryProvider
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.LinkPulse
import fi.hs.android.common.api.launch.Launch
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.Tag
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.linkpulse.dummyLinkPulse
import fi.hs.android.linkpulse.linkPulse
import fi.hs.android.notifications.notificationsManager
import fi.hs.android.notificationsettings.NotificationsHelper
import fi.hs.android.notificationsettings.R
import fi.hs.android.tag.TagFeedFragment
import fi.fenravo.snap.app.koin.AppComponentProvider
import fi.hs.android.common.api.providers.ComponentProvider
import org.koin.android.ext.koin.androidContext

/**
 * Passed to adFactoryProvider as its article layout filter set; the argument after it is an empty
 * set.
 */
val articleAdLayoutFilters = setOf(
    Article.LayoutModel.ARTICLE_LAYOUT_ADVERT,
    Article.LayoutModel.ARTICLE_LAYOUT_TOTALHTML,
    Article.LayoutModel.ARTICLE_LAYOUT_XXL,
    Article.LayoutModel.ARTICLE_LAYOUT_XL_PICTURE_TOP,
    Article.LayoutModel.ARTICLE_LAYOUT_XL_TITLE_TOP
)

fun getKoinModule(): SnapModule = snapModule {
    // Unlike single, factory runs launch() again on every injection, so each consumer gets its own
    // Launch.
    factory<Launch> { launch() }
    single {
        // Each get() is resolved by type from other definitions, so any type missing from the
        // container fails when this singleton is first created.
        adFactoryProvider(
            get(),
            articleAdLayoutFilters,
            emptySet(),
            get(),
            get(),
            get(),
            get(),
            get()
        )
    }

    single<LinkPulse> {
        val analyticsSwitch by inject<AnalyticsSwitch>()

        // Read only once, when LinkPulse is first requested, so changing the switch later does not
        // replace the instance already held.
        if (analyticsSwitch.linkPulseEnabled) {
            linkPulse(androidContext(), get())
        } else {
            dummyLinkPulse()
        }
    }

    single {
        // Only one notification item, tagged "Breaking", is offered; the onboarding tag set below
        // uses the same string, so change both together.
        val defaultEnabledChannels = listOf(
            NotificationsHelper.notificationItem(
                titleResId = R.string.notification_settings_item_1_title,
                descriptionResId = R.string.notification_settings_item_1_subtitle,
                tag = "Breaking",
                iconResId = R.drawable.notification_settings_icon
            )
        )
        return@single notificationsManager(
            allTagList = defaultEnabledChannels,
            analytics = get(),
            context = androidContext(),
            dialogProvider = get(),
            onboardingTagSet = setOf("Breaking"),
            pushNotificationBuilderClassHolder = get(),
            safe = get(),
            settings = get()
        )
    }

    single { createDummySavedArticlesService() }

    single { settingsProvider(this) }

    single { createDummyUserTagsService() }

    // Declared as ComponentProvider so consumers resolve it by that type rather than by the
    // anonymous subclass.
    single<ComponentProvider> {
        componentProvider(get(), get())
    }
}

fun componentProvider(settings: Settings, analytics: Analytics) =
    object : AppComponentProvider(
        settings,
        analytics
    ) {
        // Passes false as the third createFragment argument for every tag feed.
        override fun createTagFeedFragment(pageId: String, tag: Tag): Fragment {
            return TagFeedFragment.createFragment(pageId, tag, false)
        }
    }
