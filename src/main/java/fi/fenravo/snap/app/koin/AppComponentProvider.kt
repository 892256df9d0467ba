/*
 * Gives callers Intents and Fragments for the app's screens, services and audio playback by
 * forwarding each request to a static factory on the target class. Most activity intents also
 * receive the constructor's settings, and analytics is passed only to the video intent. The in-app
 * purchase manager is looked up from the Koin global context on every read, not stored. The class
 * keeps no state of its own beyond its two constructor values, so calls may come in any order. The
 * class is abstract, so only a subclass can be created.
 */
package fi.fenravo.snap.app.koin

import android.app.Activity
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.fragment.app.Fragment

import com.fenravo.android.FenravoApplication
import com.fenravo.android.time.Duration

import fi.hs.android.article.ArticleActivity
import fi.hs.android.audio.player.AudioPlayerActivity
import fi.hs.android.audio.player.AudioPlayerFragment
import fi.hs.android.audio.playlist.AudioPlaylistActivity
import fi.hs.android.audio.playlist.AudioPlaylistFragment
import fi.hs.android.audio.sections.AudioSectionsActivity
import fi.hs.android.audioservice.AudioService
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.model.Video
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.consent.ConsentActivity
import fi.hs.android.edition.EditionActivity
import fi.hs.android.front.FrontActivity
import fi.hs.android.inapppurchase.InAppPurchaseManager
import fi.hs.android.inapppurchase.ui.IapProcessPurchaseActivity
import fi.hs.android.inapppurchase.ui.IapRestoreActivity
import fi.hs.android.issues.PapersFragment
import fi.hs.android.issues.archive.IssuesArchiveActivity
import fi.hs.android.library.LibraryFragment
import fi.hs.android.mediagallery.EditionArticleMediaGallery
import fi.hs.android.mediagallery.NormalArticleMediaGallery
import fi.hs.android.news.NewsFragment
import fi.hs.android.notificationsettings.NotificationSettingsActivity
import fi.hs.android.personal.interest.PersonalInterestsActivity
import fi.hs.android.richiead.RichieAdEditionCoverFragment
import fi.hs.android.richiead.RichieAdFragment
import fi.hs.android.saved.SaveArticleIntentService
import fi.hs.android.saved.SavedFragment
import fi.hs.android.search.SearchActivity
import fi.hs.android.search.SearchFragment
import fi.hs.android.settings.SettingsActivity
import fi.hs.android.tag.SuggestedTagsActivity
import fi.hs.android.tag.TagActivity
import fi.hs.android.tag.TagsFragment
import fi.hs.android.video.VideoUtils
import fi.hs.android.weather.WeatherActivity
import fi.hs.android.weather.WeatherForecastFragment
import fi.fenravo.snap.launch.AbstractLaunchActivity
import org.koin.core.context.GlobalContext

/**
 * The getter for inAppPurchaseManager casts Koin's Context to FenravoApplication and fails with
 * checkNotNull if that application's manager is still null, so it must not be read before the
 * manager exists.
 */
abstract class AppComponentProvider(
	override val settings: Settings,
	val analytics: Analytics
) : ComponentProvider {

	/**
	 * The manager SnapApplication creates at start (InAppPurchaseManager.createAndInit).
	 */
	override val inAppPurchaseManager: InAppPurchaseManager
		get() = checkNotNull((GlobalContext.get().get<Context>() as FenravoApplication).inAppPurchaseManager)

	/**
	 * Unlike createLaunchActivityIntent, no page name or id is passed; the launch activity gets
	 * only context and settings.
	 */
	override fun createLaunchActivityIntentTemplate(context: Context): Intent {
		return AbstractLaunchActivity.createIntentTemplateNewTask(context, settings)
	}

	/**
	 * pageName and pageId may each be null and are forwarded unchanged; the choice of page is made
	 * inside AbstractLaunchActivity.createIntent.
	 */
	override fun createLaunchActivityIntent(
		context: Context,
		pageName: String?,
		pageId: String?,
	): Intent {
		return AbstractLaunchActivity.createIntent(context, settings, pageName, pageId)
	}

	override fun createLaunchActivityIntentByTag(context: Context, tag: String?): Intent {
		return AbstractLaunchActivity.createIntentByTag(context, settings, tag)
	}

	/**
	 * The caller's deep link Intent is passed whole to createIntentByDeepLink, together with
	 * settings, instead of being read here.
	 */
	override fun createLaunchActivityIntentWithDeepLink(
		context: Context,
		deepLinkIntent: Intent
	): Intent {
		return AbstractLaunchActivity.createIntentByDeepLink(context, settings, deepLinkIntent)
	}

	/**
	 * The page id, name and fragment may each be null. The ByName and ById variants below forward only
	 * one of them.
	 */
	override fun createFrontActivityIntent(
		context: Context,
		openFragmentById: String?,
		openFragmentByName: String?,
		openThisFragment: String?
	): Intent {
		return FrontActivity.createIntent(context, settings, openFragmentById, openFragmentByName, openThisFragment)
	}

	override fun createFrontActivityIntentByName(context: Context, pageName: String?): Intent {
		return FrontActivity.createIntentByName(context, settings, pageName)
	}

	override fun createFrontActivityIntentById(context: Context, pageId: String?): Intent {
		return FrontActivity.createIntentById(context, settings, pageId)
	}

	/**
	 * Overload taking the typed ComponentProvider.FrontActivityFragment instead of the three
	 * nullable strings above.
	 */
	override fun createFrontActivityIntent(
		context: Context,
		openFragment: ComponentProvider.FrontActivityFragment
	): Intent {
		return FrontActivity.createIntent(context, settings, openFragment)
	}

	/**
	 * articleIds is passed next to the opened articleId, and isPreview is forwarded as given;
	 * nothing here checks that articleId is in the list.
	 */
	override fun createArticleActivityIntent(
		context: Context,
		articleId: String,
		source: ArticleSource,
		articleIds: List<String>,
		isPreview: Boolean
	): Intent {
		return ArticleActivity.createIntent(
			context, settings, articleId, source, articleIds, isPreview
		)
	}

	/**
	 * Neither media gallery factory receives settings; the edition variant also needs the
	 * EditionId so it can find the article.
	 */
	override fun createMediaGalleryActivityIntentForNormalArticle(
		context: Context,
		articleId: String,
		mediaId: String?
	): Intent {
		return NormalArticleMediaGallery.createIntent(context, articleId, mediaId)
	}

	override fun createMediaGalleryActivityIntentForEditionArticle(
		context: Context,
		editionId: EditionId,
		articleId: String,
		mediaId: String?
	): Intent {
		return EditionArticleMediaGallery.createIntent(context, editionId, articleId, mediaId)
	}

	override fun createEditionActivityIntent(
		context: Context,
		editionId: EditionId
	): Intent {
		return EditionActivity.createIntent(context, settings, editionId)
	}

	override fun createSearchActivityIntent(
		context: Context,
		searchQuery: String
	): Intent {
		// searchQuery is non-null here and goes straight to SearchActivity without settings.
		return SearchActivity.createIntent(context, searchQuery)
	}

	override fun createSettingsActivityIntent(
		context: Context
	): Intent {
		// Uses getSettingsActivityLaunchIntent, not a createIntent factory, unlike the other
		// activities.
		return SettingsActivity.getSettingsActivityLaunchIntent(context, settings)
	}

	override fun createNotificationsActivityIntent(context: Context): Intent {
		return NotificationSettingsActivity.createIntent(context, settings)
	}

	override fun createTagActivityIntent(context: Context, tagId: String): Intent {
		return TagActivity.createIntent(context, settings, tagId)
	}

	override fun createPersonalInterestsActivity(context: Context): Intent {
		return PersonalInterestsActivity.createIntent(context)
	}

	override fun createSuggestedTagsActivity(context: Context): Intent {
		return SuggestedTagsActivity.createIntent(context, settings)
	}

	/**
	 * The only method here that returns a nullable Intent, and the only one that needs an Activity
	 * and analytics, so callers must handle a null result.
	 */
	override fun createVideoActivityIntent(activity: Activity, video: Video): Intent? {
		return VideoUtils.createOpenVideoIntent(activity, video, analytics)
	}

	/**
	 * The settings argument shadows the constructor property, so WeatherActivity gets the caller's
	 * instance, not this.settings.
	 */
	override fun createWeatherActivityIntent(context: Context, settings: Settings): Intent {
		return WeatherActivity.createIntent(context, settings)
	}

	/**
	 * finishOnUserSelection is forwarded unchanged and decides how the sections screen behaves
	 * after a choice.
	 */
	override fun createAudioSectionActivityIntent(context: Context, finishOnUserSelection: Boolean): Intent {
		return AudioSectionsActivity.createIntent(context, settings, finishOnUserSelection)
	}

	override fun createAudioPlaylistActivityIntent(context: Context): Intent {
		return AudioPlaylistActivity.createIntent(context, settings)
	}

	override fun createAudioPlayerActivityIntent(context: Context): Intent {
		return AudioPlayerActivity.createIntent(context, settings)
	}

	override fun createIssuesArchiveActivityIntent(
		context: Context,
		initialTab: IssuesArchiveTab,
		name: String?
	): Intent {
		// name may be null; neither initialTab nor name is checked here, and no settings are
		// passed.
		return IssuesArchiveActivity.createIntent(context, initialTab, name)
	}

	override fun createCheckConsentActivityIntent(
		context: Context,
	): Intent {
		// The check and edit consent intents come from two different ConsentActivity factories,
		// and neither takes settings.
		return ConsentActivity.createCheckIntent(context)
	}

	override fun createEditConsentActivityIntent(
		context: Context,
	): Intent {
		return ConsentActivity.createEditIntent(context)
	}


	override fun createInAppPurchaseFeedbackActivity(
		context: Context,
		purchaseToken: String
	): Intent {
		// Here settings comes last, after purchaseToken, unlike most factories above where it
		// follows context; keep this order if the signature changes.
		return IapProcessPurchaseActivity.createIntent(context, purchaseToken, settings)
	}

	override fun createInAppPurchaseRestoreActivity(
		context: Context,
		purchaseToken: String
	): Intent {
		return IapRestoreActivity.createIntent(context, purchaseToken, settings)
	}

	/**
	 * None of the fragment factories below receives settings; each forwards only its own arguments
	 * to the fragment's createFragment.
	 */
	override fun createNewsFragment(pageId: String): Fragment {
		return NewsFragment.createFragment(pageId)
	}

	override fun createLibraryFragment(
		name: String,
		initialTab: ComponentProvider.LibraryInitialTab
	): Fragment {
		return LibraryFragment.createFragment(name, initialTab)
	}

	override fun createPapersFragment(): Fragment {
		return PapersFragment.createFragment()
	}

	override fun createWeatherFragment(pageId: String): Fragment {
		return WeatherForecastFragment.createFragment(pageId)
	}

	override fun createSearchFragment(pageId: String): Fragment {
		// SearchFragment is always created with null as its second argument, so only the page id
		// comes from the caller.
		return SearchFragment.createFragment(pageId, null)
	}

	/**
	 * Returns the concrete TagsFragment type rather than Fragment, as the RichieAd factories below
	 * do.
	 */
	override fun createTagsFragment(): TagsFragment {
		return TagsFragment.createFragment()
	}

	override fun createSavedFragment(pageId: String): Fragment {
		return SavedFragment.createFragment(pageId)
	}

	override fun createRichieAdFragment(pagePosition: Int): RichieAdFragment {
		return RichieAdFragment.createFragment(pagePosition)
	}

	/**
	 * Makes the same RichieAdFragment.createFragment(pagePosition) call as createRichieAdFragment,
	 * so edition and non-edition ads differ only in which method the caller uses.
	 */
	override fun createRichieAdEditionFragment(pagePosition: Int): RichieAdFragment {
		return RichieAdFragment.createFragment(pagePosition)
	}

	override fun createRichieAdEditionCoverFragment(
		editionDate: String,
		pagePosition: Int
	): RichieAdEditionCoverFragment {
		return RichieAdEditionCoverFragment.createFragment(editionDate, pagePosition)
	}

	override fun createAudioPlaylistFragment(): Fragment {
		return AudioPlaylistFragment.createFragment()
	}

	override fun createAudioPlayerFragment(): Fragment {
		return AudioPlayerFragment.createFragment()
	}

	/**
	 * Returns an Intent for SaveArticleIntentService; the caller must start it as a service.
	 */
	override fun createSaveArticleService(context: Context, articleId: String): Intent {
		return SaveArticleIntentService.createIntent(context, articleId)
	}

	override fun createAudioEditionTtsPlayIntent(
		context: Context,
		id: EditionId?,
		pageName: String,
		articleId: String?,
		pendingIntentOnStop: PendingIntent?,
		firstPageName: String?
	): Intent {
		// The edition id may be null while pageName is required; the page variant below needs a
		// non-null pageId instead.
		return AudioService.createEditionTtsPlayIntent(
			context,
			id,
			pageName,
			articleId,
			pendingIntentOnStop,
			firstPageName
		)
	}

	override fun createAudioPageTtsPlayIntent(
		context: Context,
		pageId: String,
		pageName: String,
		articleId: String?,
		pendingIntentOnStop: PendingIntent?,
		firstPageName: String?
	): Intent {
		return AudioService.createPageTtsPlayIntent(
			context,
			pageId,
			pageName,
			articleId,
			pendingIntentOnStop,
			firstPageName
		)
	}

	override fun createAudioArticleTtsPlayIntent(context: Context, articleId: String?): Intent {
		return AudioService.createArticleTtsPlayIntent(context, articleId)
	}

	override fun createAudioPodcastPlayIntent(
		context: Context,
		url: String,
		podcastTitle: String?,
		podcastDescription: String?
	): Intent {
		return AudioService.createPodcastPlayIntent(
			context,
			url,
			podcastTitle,
			podcastDescription
		)
	}

	/**
	 * With an articleId this overload calls AudioService.playIntent, while the overload without
	 * one calls createPlayIntent.
	 */
	override fun createAudioPlayIntent(context: Context, articleId: String): Intent {
		return AudioService.playIntent(context, articleId)
	}

	override fun createAudioPlayIntent(context: Context): Intent {
		return AudioService.createPlayIntent(context)
	}

	override fun createAudioStopIntent(context: Context): Intent {
		return AudioService.createStopIntent(context)
	}

	override fun createAudioPauseIntent(context: Context): Intent {
		return AudioService.createPauseIntent(context)
	}

	/**
	 * position is a Duration from com.fenravo.android.time, not a raw number.
	 */
	override fun createAudioSeekIntent(context: Context, position: Duration): Intent {
		return AudioService.createSeekIntent(context, position)
	}
}
