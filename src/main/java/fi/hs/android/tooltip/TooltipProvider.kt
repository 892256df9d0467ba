package fi.hs.android.tooltip

import android.app.Activity
import android.content.Context
import android.view.View
import com.fenravo.android.extensions.isFalse
import com.fenravo.android.extensions.isFinishingOrDestroyed
import com.fenravo.android.runInUi
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.config.isArticleSavingEnabled
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.api.providers.TooltipProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory
import mu.KotlinLogging

/**
 * Provides application-wide tooltips that are shown once as the user uses the app
 */
fun tooltipProvider(
  context: Context,
  unpersistedSettings: UnpersistedSettings,
  settings: Settings
): TooltipProvider =
  object : TooltipProvider {

    // Flags are stored in the app's default shared preferences file.
    val preferences: ObservablePreferenceFactory =
      ObservablePreferenceFactory.createWithDefaultSharedPreferencesName(context)

    /**
     * Open tooltip dialogs
     */
    val openTooltips: MutableMap<Tooltip, TooltipDialog> = mutableMapOf()

    /**
     * Cancels all visible tooltip dialogs and returns the set of tooltips that were open.
     *
     * @see TooltipProvider.pauseDialogs
     *
     * @return Set of currently open tooltips
     */
    override fun pauseDialogs(): Set<Tooltip> =
      openTooltips
        .keys
        .toSet()
        .also {
          // Cancelling means these tooltips are not stored as shown and can be offered again. The
          // key copy above outlives clear().
          openTooltips.values.forEach { it.cancel() }
          // Cleared at once so canShowTooltip accepts these tooltips again without waiting for the
          // dismiss listeners.
          openTooltips.clear()
        }

    /**
     * In order for the tooltip to be displayed, each of these have to be true:
     *  1. The activity must not be finishing or destroyed
     *  2. Current tooltip instance can't already be visible
     *  3. "Always show tooltips" must be enabled, or the tooltip must not have been shown already
     *  4. The feature the tooltip refers to must be enabled
     *
     * @param activity Current activity on which the tooltip will be displayed
     * @param tooltip  Tooltip for which the visibility is checked
     * @param alignWithView View that the tooltip 'sticks' on
     *
     * @see TooltipProvider.showTooltip
     *
     * @return True if the tooltip was shown, false otherwise.
     */
    override fun showTooltip(
      activity: Activity,
      tooltip: Tooltip,
      alignWithView: View
    ): Boolean =
      canShowTooltip(activity, tooltip).also { canShowTooltip ->
        if (canShowTooltip) {
          logger.debug { "Showing ${tooltip.name}" }
          // Registered in openTooltips before showing, so a repeated call for the same tooltip is
          // refused by canShowTooltip.
          createTooltipDialog(activity, tooltip)
            .also { tooltipDialog ->
              openTooltips[tooltip] = tooltipDialog
              tooltipDialog.setOnDismissListener {
                logger.debug { "Dismissed ${tooltip.name} (cancelled=${tooltipDialog.isCancelled})" }
                openTooltips.remove(tooltip)
                // Tooltips with no preference name have nothing to record.
                hasBeenShown(tooltip)?.let { observable ->
                  // Tooltip is only marked as shown if the dialog was dismissed rather than
                  // cancelled (e.g. by the back button or when the dialogs are paused).
                  observable.value = !tooltipDialog.isCancelled
                }
              }
              // The dialog is created on the calling thread, but show runs on the UI thread.
              runInUi {
                tooltipDialog.show(alignWithView)
              }
            }
        }
      }

    fun canShowTooltip(activity: Activity, tooltip: Tooltip): Boolean =
      if (activity.isFinishingOrDestroyed.isFalse() && openTooltips.containsKey(tooltip).isFalse()) {
        // alwaysShowTooltips bypasses the stored shown flag.
        if (unpersistedSettings.alwaysShowTooltips || hasBeenShown(tooltip)?.value.isFalse()) {
          // Each tooltip is offered only while the feature it points at is available.
          when (tooltip) {
            Tooltip.ArticleSavedArticles,
            Tooltip.NewsSavedArticles -> context.isArticleSavingEnabled
            Tooltip.PersonalInterests -> settings.isPersonalInterestsDone
            else -> true
          }.also { enabled ->
            logger.debug { "Can show ${tooltip.name}: $enabled" }
          }
        } else false
      } else false

    // Returns null for tooltips that have no entry in tooltipPreferenceName.
    fun hasBeenShown(tooltip: Tooltip): MutableObservable<Boolean>? =
      tooltipPreferenceName[tooltip]?.let { preferenceName ->
        preferences.booleanPreference(preferenceName)
      }

    fun createTooltipDialog(
      activity: Activity,
      tooltip: Tooltip
    ): TooltipDialog =
      when (tooltip) {
        // This when is used as a value without an else, so every Tooltip needs a branch here.
        // These first two pass no title.
        Tooltip.ArticleSavedArticles -> TooltipDialog(activity, tooltip, null, R.string.tooltip_article_saved_articles_text)
        Tooltip.NewsSavedArticles -> TooltipDialog(activity, tooltip, null, R.string.tooltip_news_saved_articles_text)
        Tooltip.PersonalInterests -> TooltipDialog(
          activity = activity,
          tooltip = tooltip,
          titleTextResId = R.string.tooltip_personal_interests_title,
          bodyTextResId = R.string.tooltip_personal_interests_text
        )
        Tooltip.LandingPage -> TooltipDialog(
          activity = activity,
          tooltip = tooltip,
          titleTextResId = R.string.tooltip_landing_page_title,
          bodyTextResId = R.string.tooltip_landing_page_text
        )
        Tooltip.NewsTab -> TooltipDialog(
          activity = activity,
          tooltip = tooltip,
          titleTextResId = R.string.tooltip_news_tab_title,
          bodyTextResId = R.string.tooltip_news_tab_text
        )
        Tooltip.Notifications -> TooltipDialog(
          activity = activity,
          tooltip = tooltip,
          titleTextResId = R.string.tooltip_notification_title,
          bodyTextResId = R.string.tooltip_notification_text
        )
        Tooltip.Weather -> TooltipDialog(
          activity = activity,
          tooltip = tooltip,
          titleTextResId = R.string.tooltip_weather_title,
          bodyTextResId = R.string.tooltip_weather_text
        )
      }
  }

internal val logger = KotlinLogging.logger {}

/**
 * The preference that records that a tooltip has been seen, for each tooltip that is shown once.
 */
internal val tooltipPreferenceName: Map<Tooltip, String> = mapOf(
    Tooltip.ArticleSavedArticles to "tooltip_article_saved_articles_shown",
    Tooltip.NewsSavedArticles to "tooltip_news_saved_articles_shown",
    Tooltip.LandingPage to "tooltip_landing_page_shown",
    Tooltip.NewsTab to "tooltip_news_tab_shown",
    Tooltip.PersonalInterests to "tooltip_personal_interests_shown",
    Tooltip.Weather to "tooltip_weather_shown",
    Tooltip.Notifications to "tooltip_notifications_shown",
)
