/*
 * Base for in-feed onboarding cards. add puts the card's row into a segment transaction, pairing
 * the subclass delegate with a handler from handlerFactory. visible combines the availability rule
 * with the stored closed and opened timestamps. The timestamp holder is created on the first call
 * that needs it and then reused for later calls.
 */
package fi.hs.android.cards

import android.content.Context

import androidx.databinding.ViewDataBinding

import com.fenravo.android.time.Timestamp

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.onboarding.OnboardingCard
import fi.hs.android.common.api.onboarding.OnboardingCardUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.Observable

/**
 * An in-feed onboarding card. It is visible while its content is available, until the user
 * closes it and for the remote-config display duration after it was first shown. The handler
 * made by handlerFactory binds the card's row.
 */
abstract class AbstractOnboardingCard<H : OnboardingCard.Handler, B : ViewDataBinding>(
    private val onboardingCardUtils: OnboardingCardUtils,
    private val remoteConfigComponent: Observable<RemoteConfig>,
    override val name: String,
    private val handlerFactory: (Context, OnboardingCard, ComponentProvider, Observable<String>, Observable<RemoteConfig>) -> H,
    private val isAvailable: (Context) -> Observable<Boolean>,
) : OnboardingCard {

    /**
     * Paired with the handler in add; each subclass supplies it.
     */
    abstract val delegate: BindingDelegate<H, B>

    /**
     * Filled on the first timestampHolder call, built from that context's application context.
     */
    private var timestampHolder: AbstractOnboardingCardTimestampHolder? = null

    override fun add(
        segmentTransaction: Segment.SegmentTransaction,
        context: Context,
        componentFactory: ComponentProvider,
        pageId: Observable<String>,
        config: Observable<out RemoteConfig>
    ) {
        // The handler gets this card and the card's own remoteConfigComponent.
        segmentTransaction.add(delegate, handlerFactory(context, this, componentFactory, pageId, remoteConfigComponent))
    }

    override fun timestampHolder(context: Context): AbstractOnboardingCardTimestampHolder =
        timestampHolder ?: AbstractOnboardingCardTimestampHolder(context.applicationContext, this).also { timestampHolder = it }

    /**
     * Recomputed when availability or the closed timestamp changes. The display duration is
     * checked only then, not as time passes.
     */
    override fun visible(context: Context): Observable<Boolean> =
        isAvailable(context).join(timestampHolder(context).closedTimestampObservable) { available, closed ->
            available && closed == null && isCardInDisplayDuration(context)
        }

    /**
     * A card not yet opened counts as within its duration. For example, with a 7-day duration, a
     * card opened 2 days ago gives true and one opened 8 days ago gives false.
     */
    override fun isCardInDisplayDuration(context: Context): Boolean =
        timestampHolder(context).openedTimestamp?.let { opened ->
            Timestamp.AbsoluteTime.now() - opened < remoteConfigComponent.value.onboarding.cards.displayDuration
        } ?: true

    override fun toString(): String = "OnboardingCard($name)"
}
