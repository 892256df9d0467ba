/*
 * Acts as the single factory the app uses to create screens and navigation. It returns fragments
 * for feeds, library, weather, tags, search and audio, and Intents that start activities, services
 * or audio commands. It also exposes the shared Settings and in-app purchase manager. Callers
 * build an Intent here and start it themselves, so the component types behind each screen stay
 * hidden from them.
 */
package fi.hs.android.common.api.providers

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.fenravo.android.time.Duration

import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.inapppurchase.InAppPurchaseManager

interface ComponentProvider {

    val settings: Settings
    val inAppPurchaseManager: InAppPurchaseManager
    fun createNewsFragment(pageId: String): Fragment
    fun createPapersFragment(): Fragment
    fun createSavedFragment(pageId: String): Fragment
    /**
     * tab defaults to FEATURED, so passing only a name opens the featured tab.
     */
    fun createLibraryFragment(
        name: String,
        tab: LibraryInitialTab = LibraryInitialTab.FEATURED
    ): Fragment
    fun createWeatherFragment(pageId: String): Fragment
    fun createTagsFragment(): Fragment
    fun createTagFeedFragment(pageId: String, tag: Tag): Fragment
    fun createAudioSectionActivityIntent(context: Context, finishOnUserSelection: Boolean): Intent
    /**
     * The only Intent creator here that may return null, so callers must handle a missing Intent
     * before starting it.
     */
    fun createVideoActivityIntent(activity: Activity, video: Video): Intent?
    fun createMediaGalleryActivityIntentForNormalArticle(
        context: Context,
        articleId: String,
        mediaId: String?,
    ): Intent

    fun createMediaGalleryActivityIntentForEditionArticle(
        context: Context,
        editionId: EditionId,
        articleId: String,
        mediaId: String?,
    ): Intent

    /**
     * Each AdFragment creator takes a page position; only the cover variant also takes an edition date.
     */
    fun createRichieAdEditionCoverFragment(editionDate: String, pagePosition: Int): AdFragment

    fun createRichieAdEditionFragment(pagePosition: Int): AdFragment

    fun createRichieAdFragment(pagePosition: Int): AdFragment

    fun createEditionActivityIntent(context: Context, editionId: EditionId): Intent

    fun createAudioPlayerFragment(): Fragment

    /**
     * Playback is addressed by URL, and the title and description may be null.
     */
    fun createAudioPodcastPlayIntent(
        context: Context,
        url: String,
        podcastTitle: String?,
        podcastDescription: String?,
    ): Intent

    fun createAudioArticleTtsPlayIntent(context: Context, articleId: String?): Intent
    /**
     * Shares pageName, articleId, pendingIntentOnStop and firstPageName with the page variant
     * below; this one takes a nullable EditionId where that one takes a non-null page id.
     */
    fun createAudioEditionTtsPlayIntent(
        context: Context,
        id: EditionId?,
        pageName: String,
        articleId: String?,
        pendingIntentOnStop: PendingIntent?,
        firstPageName: String?,
    ): Intent

    fun createAudioPageTtsPlayIntent(
        context: Context,
        pageId: String,
        pageName: String,
        articleId: String?,
        pendingIntentOnStop: PendingIntent?,
        firstPageName: String?,
    ): Intent

    /**
     * The seek target is given as a Duration.
     */
    fun createAudioSeekIntent(context: Context, position: Duration): Intent
    fun createAudioPauseIntent(context: Context): Intent
    fun createAudioStopIntent(context: Context): Intent
    fun createAudioPlaylistFragment(): Fragment
    fun createAudioPlaylistActivityIntent(context: Context): Intent
    fun createAudioPlayerActivityIntent(context: Context): Intent
    /**
     * Overloads the argument-free createAudioPlayIntent by naming a specific article.
     */
    fun createAudioPlayIntent(context: Context, articleId: String): Intent
    /**
     * Targets a page by name, while the next creator targets it by id; both accept null.
     */
    fun createFrontActivityIntentByName(
        context: Context,
        name: String?,
    ): Intent

    fun createFrontActivityIntentById(
        context: Context,
        pageId: String?,
    ): Intent

    /**
     * deepLink is the incoming Intent.
     */
    fun createLaunchActivityIntentWithDeepLink(context: Context, deepLink: Intent): Intent
    fun createLaunchActivityIntentTemplate(context: Context): Intent
    fun createLaunchActivityIntent(
        context: Context,
        pageName: String?,
        pageId: String?,
    ): Intent

    /**
     * All three selectors default to null, so a call with only a context resolves to this overload
     * rather than the enum-based one.
     */
    fun createFrontActivityIntent(
        context: Context,
        openFragmentById: String? = null,
        openFragmentByName: String? = null,
        openThisFragment: String? = null,
    ): Intent

    fun createFrontActivityIntent(
        context: Context,
        config: FrontActivityFragment,
    ): Intent

    fun createCheckConsentActivityIntent(context: Context): Intent

    fun createPersonalInterestsActivity(context: Context): Intent

    fun createEditConsentActivityIntent(context: Context): Intent

    fun createSaveArticleService(context: Context, id: String): Intent

    fun createSettingsActivityIntent(context: Context): Intent

    fun createNotificationsActivityIntent(context: Context): Intent

    fun createLaunchActivityIntentByTag(context: Context, tag: String?): Intent

    fun createWeatherActivityIntent(context: Context, settings: Settings): Intent

    fun createTagActivityIntent(context: Context, tag: String): Intent

    fun createAudioPlayIntent(context: Context): Intent

    fun createSearchActivityIntent(context: Context, searchQuery: String): Intent

    fun createSearchFragment(pageId: String): Fragment

    /**
     * tab defaults to ALL and name to null.
     */
    fun createIssuesArchiveActivityIntent(
        context: Context,
        tab: IssuesArchiveTab = IssuesArchiveTab.ALL,
        name: String? = null,
    ): Intent

    fun createSuggestedTagsActivity(context: Context): Intent

    /**
     * articleIds defaults to an empty list and isPreview to false.
     */
    fun createArticleActivityIntent(
        context: Context,
        articleId: String,
        source: ArticleSource,
        articleIds: List<String> = listOf(),
        isPreview: Boolean = false,
    ): Intent

    @Suppress("EnumEntryName")
    enum class FrontActivityFragment {
        PAPERS,
        LIBRARY
    }

    /**
     * Initial tab for createLibraryFragment, where FEATURED is the default.
     */
    enum class LibraryInitialTab {
        FEATURED,
        LIBRARY,
        PODCASTS,
        ALL_BOOKS,
        SEARCH
    }

    /**
     * purchaseToken is a plain String, not an enum.
     */
    fun createInAppPurchaseFeedbackActivity(
        context: Context,
        purchaseToken: String,
    ): Intent

    /**
     * Takes the same purchase token as the feedback creator above.
     */
    fun createInAppPurchaseRestoreActivity(
        context: Context,
        purchaseToken: String,
    ): Intent
}
