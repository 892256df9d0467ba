/*
 * Looks up onboarding cards by name and records when a card is opened or closed. Closing takes a
 * nullable page id, and the delay check is deferred until an onboarding config is read.
 */
package fi.hs.android.common.api.onboarding

import android.content.Context

import com.fenravo.android.function.Reader

import fi.hs.android.common.api.config.RemoteConfig

interface OnboardingCardUtils {
    fun getCard(name: String): OnboardingCard?
    fun openCard(context: Context, card: OnboardingCard)
    fun closeCard(context: Context, card: OnboardingCard, pageId: String?)

    /**
     * The answer needs a RemoteConfig.Onboarding supplied to the Reader.
     */
    fun isPageInDelayPeriod(context: Context, pageId: String): Reader<RemoteConfig.Onboarding, Boolean>
}
