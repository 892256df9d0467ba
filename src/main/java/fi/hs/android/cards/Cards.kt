/*
 * Defines six onboarding cards and their handlers. Each card gives AbstractOnboardingCard a name,
 * a handler factory and an availability rule, and builds its delegate with delegate(utils). Each
 * handler builds the card's bound Data at construction, from the card's visible observable and
 * either string resources or remote config. Each handler answers the accept button by opening an
 * activity, a dialog, a URL or a permission request.
 */
package fi.hs.android.cards

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View

import androidx.core.app.NotificationManagerCompat

import fi.hs.android.cards.databinding.CardsOnboardingBinding
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.ui.snapActivity
import fi.hs.android.recyclerviewsegment.BindingDelegate

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.android.primitive
import info.ljungqvist.yaol.immutableObservable

/** Shown until the user has chosen personal interests; opens the interest selection. */
class PersonalInterestsCard(
    utils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
) : AbstractOnboardingCard<OnboardingCard.Handler, CardsOnboardingBinding>(
    utils, remoteConfigComponent, "personal", PersonalInterestsCardFactory(remoteConfigComponent),
    // The interests screen stores the tags, then marks itself done: the tags are read again then
    { settings.isPersonalInterestsDoneObservable.map { settings.personalInterestsTags.isEmpty() } },
) {
    override val delegate: BindingDelegate<OnboardingCard.Handler, CardsOnboardingBinding> = delegate(utils)
}

/** Shown until the user has chosen a landing page; opens the landing page selector. */
class FirstPageCard(
    dialogProvider: DialogProvider,
    utils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
) : AbstractOnboardingCard<OnboardingCard.Handler, CardsOnboardingBinding>(
    utils, remoteConfigComponent, "landingPage", FirstPageCardHandlerFactory(dialogProvider),
    { settings.selectedLandingPageObservable.map { it == null } },
) {
    override val delegate: BindingDelegate<OnboardingCard.Handler, CardsOnboardingBinding> = delegate(utils)
}

/** Tells what is new in this version, when remote config has a release card with a title. */
class ReleaseCard(
    utils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    urlUtils: UrlUtils,
) : AbstractOnboardingCard<OnboardingCard.Handler, CardsOnboardingBinding>(
    utils, remoteConfigComponent, "release", ReleaseCardFactory(urlUtils, remoteConfigComponent),
    { remoteConfigComponent.map { !it.releaseCard.title.isNullOrBlank() } },
) {
    override val delegate: BindingDelegate<OnboardingCard.Handler, CardsOnboardingBinding> = delegate(utils)
}

/** Shown while the app may not post notifications; opens the notification settings. */
class NotificationsCard(
    analytics: Analytics,
    utils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
) : AbstractOnboardingCard<OnboardingCard.Handler, CardsOnboardingBinding>(
    utils, remoteConfigComponent, "notifications", NotificationsCardHandlerFactory(analytics),
    { context -> immutableObservable(!NotificationManagerCompat.from(context).areNotificationsEnabled()) },
) {
    // Availability is read once for each visible call, so a later change to the notification
    // setting is not followed by the same observable.
    override val delegate: BindingDelegate<OnboardingCard.Handler, CardsOnboardingBinding> = delegate(utils)
}

/** Shown while location is off; turns it on. */
class LocationCard(
    utils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
) : AbstractOnboardingCard<OnboardingCard.Handler, CardsOnboardingBinding>(
    utils, remoteConfigComponent, "location", LocationCardHandlerFactory,
    { settings.isLocationEnabledObservable.map { !it } },
) {
    // Available while the location setting reads false; that setting also reads false whenever the
    // fine-location permission is denied.
    override val delegate: BindingDelegate<OnboardingCard.Handler, CardsOnboardingBinding> = delegate(utils)
}

/** Invites the user to follow topics; opens the suggested tags. */
class FollowTopicsCard(
    utils: OnboardingCardUtils,
    remoteConfigComponent: Observable<RemoteConfig>,
    settings: Settings,
) : AbstractOnboardingCard<OnboardingCard.Handler, CardsOnboardingBinding>(
    utils, remoteConfigComponent, "followTopics", FollowTopicsCardHandlerFactory(remoteConfigComponent),
    { immutableObservable(true) },
) {
    // Always available, so only closing the card or the end of its display duration hides it.
    override val delegate: BindingDelegate<OnboardingCard.Handler, CardsOnboardingBinding> = delegate(utils)
}

internal class PersonalInterestsCardHandler(
    private val remoteConfigComponent: Observable<out RemoteConfig>,
    context: Context,
    override val card: OnboardingCard,
    private val componentProvider: ComponentProvider,
    override val pageId: Observable<String>,
) : OnboardingCard.Handler() {
    /**
     * Built once at construction from the card's visibility and three string resources for title,
     * text and button.
     */
    override val data: OnboardingCard.Data = data(context, card.visible(context), R.string.cards_personal_title, R.string.cards_personal_text, R.string.cards_personal_button)

    override fun onClickAcceptButton(view: View) {
        // Uses the clicked view's context, not the context given at construction.
        view.context.startActivity(componentProvider.createPersonalInterestsActivity(view.context))
    }
}

internal class FirstPageCardHandler(
    context: Context,
    override val card: OnboardingCard,
    override val pageId: Observable<String>,
    private val dialogProvider: DialogProvider,
) : OnboardingCard.Handler() {
    override val data: OnboardingCard.Data = data(context, card.visible(context), R.string.cards_landing_page_title, R.string.cards_landing_page_text, R.string.cards_landing_page_button)

    override fun onClickAcceptButton(view: View) {
        // A new selector dialog is created and shown on each click.
        dialogProvider.landingPageSelectorDialog(view.context).show()
    }
}

internal class ReleaseCardHandler(
    private val urlUtils: UrlUtils,
    context: Context,
    override val card: OnboardingCard,
    override val pageId: Observable<String>,
    private val releaseCardObservable: Observable<RemoteConfig.ReleaseCard>,
) : OnboardingCard.Handler() {
    /**
     * Texts come from remote config instead of resources. Each field follows the release card
     * observable, and a missing title, text or button text shows as empty.
     */
    override val data: OnboardingCard.Data = OnboardingCard.Data(
        card.visible(context).primitive(),
        releaseCardObservable.map { it.title.orEmpty() }.observableField(),
        releaseCardObservable.map { it.text.orEmpty() }.observableField(),
        releaseCardObservable.map { it.buttonText.orEmpty() }.observableField(),
    )

    override fun onClickAcceptButton(view: View) {
        // With no buttonUrl the click does nothing. Otherwise the URL passes through
        // urlUtils.getUrl and its current value is opened with ACTION_VIEW.
        releaseCardObservable.value.buttonUrl?.let { url ->
            view.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(urlUtils.getUrl(url).value)))
        }
    }
}

internal class NotificationsCardHandler(
    private val analytics: Analytics,
    context: Context,
    override val card: OnboardingCard,
    private val componentProvider: ComponentProvider,
    override val pageId: Observable<String>,
) : OnboardingCard.Handler() {
    override val data: OnboardingCard.Data = data(context, card.visible(context), R.string.cards_notifications_title, R.string.cards_notifications_text, R.string.cards_notifications_button)

    override fun onClickAcceptButton(view: View) {
        // The event is tagged with the card's name, for example "notifications".
        analytics.sendEvent("onboarding_card", "click", card.name)
        view.context.startActivity(componentProvider.createNotificationsActivityIntent(view.context))
    }
}

internal class LocationCardHandler(
    context: Context,
    override val card: OnboardingCard,
    override val pageId: Observable<String>,
) : OnboardingCard.Handler() {
    override val data: OnboardingCard.Data = data(context, card.visible(context), R.string.cards_location_title, R.string.cards_location_text, R.string.cards_location_button)

    override fun onClickAcceptButton(view: View) {
        // Does nothing when the context has no snap activity, and the permission result is
        // ignored.
        view.context.snapActivity?.requestLocationPermission { _, _ -> }
    }
}

internal class FollowTopicsCardHandler(
    private val componentProvider: ComponentProvider,
    private val remoteConfigComponent: Observable<RemoteConfig>,
    context: Context,
    override val card: OnboardingCard,
    override val pageId: Observable<String>,
) : OnboardingCard.Handler() {
    override val data: OnboardingCard.Data = data(context, card.visible(context), R.string.cards_follow_topics_title, R.string.cards_follow_topics_text, R.string.cards_follow_topics_button)

    override fun onClickAcceptButton(view: View) {
        // Opens the suggested tags activity from the clicked view's context.
        view.context.startActivity(componentProvider.createSuggestedTagsActivity(view.context))
    }
}
