package fi.hs.android.cards

import android.content.Context

import com.fenravo.android.extensions.timestampOptPreference
import com.fenravo.android.time.Timestamp

import fi.hs.android.common.api.onboarding.OnboardingCard

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.android.preferences.ObservablePreferenceFactory

/**
 * Keeps one card's opened and closed timestamps in the default shared preferences, under setting
 * names derived from the context and card, so they survive restarts. Null means the event has not
 * happened yet.
 */
class AbstractOnboardingCardTimestampHolder(
    private val context: Context,
    private val card: AbstractOnboardingCard<*, *>
) : OnboardingCard.TimestampHolder {
    private val preferences = ObservablePreferenceFactory.createWithDefaultSharedPreferencesName(context)

    /**
     * Assigning openedTimestamp writes through this observable, so observers also see the change.
     */
    val openedTimestampObservable: MutableObservable<Timestamp.AbsoluteTime?> =
        preferences.timestampOptPreference(OnboardingSettings.getCardOpenedSettingName(context, card))

    /** Persistent user setting, the timestamp at which the card was first displayed to user. */
    override var openedTimestamp: Timestamp.AbsoluteTime? by openedTimestampObservable

    override val closedTimestampObservable: MutableObservable<Timestamp.AbsoluteTime?> =
        preferences.timestampOptPreference(OnboardingSettings.getCardClosedSettingName(context, card))

    /** Persistent user setting, the timestamp at which the card was dismissed by the user. */
    override var closedTimestamp: Timestamp.AbsoluteTime? by closedTimestampObservable
}
