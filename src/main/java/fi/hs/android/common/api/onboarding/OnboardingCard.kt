/*
 * Describes an onboarding card. The card adds itself to a segment transaction using the page id
 * and remote config observables, and reports its visibility as an observable. Its opened and
 * closed timestamps are kept in a TimestampHolder, fetched per Context, whose closed time can also
 * be observed. Handler ties a card to a page id and bindable Data, and handles the accept button
 * click. Data holds the data-binding fields the card's layout reads.
 */
package fi.hs.android.common.api.onboarding

import android.content.Context
import android.view.View

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableField

import com.fenravo.android.time.Timestamp

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.recyclerviewsegment.Segment

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Observable

interface OnboardingCard {
    val name: String

    fun add(
        segmentTransaction: Segment.SegmentTransaction,
        context: Context,
        componentFactory: ComponentProvider,
        pageId: Observable<String>,
        config: Observable<out RemoteConfig>
    )

    fun timestampHolder(context: Context): TimestampHolder

    fun visible(context: Context): Observable<Boolean>

    fun isCardInDisplayDuration(context: Context): Boolean

    abstract class Handler {
        abstract val card: OnboardingCard
        abstract val pageId: Observable<String>
        abstract val data: Data

        abstract fun onClickAcceptButton(view: View)

        /**
         * Hashes by card name only, so handlers for cards with the same name hash alike; Handler
         * itself keeps the inherited equals.
         */
        override fun hashCode(): Int {
            return card.name.hashCode()
        }
    }

    /**
     * backgroundColor and textWidthPercentage hold null unless given, and closeButtonVisible
     * starts as true.
     */
    data class Data(
        val visible: ObservableBoolean,
        val title: ObservableField<out String?>,
        val text: ObservableField<String>,
        val acceptButtonText: ObservableField<String>,
        val backgroundColor: ObservableField<Int> = ObservableField(),
        val textWidthPercentage: ObservableField<Float> = ObservableField(),
        val closeButtonVisible: ObservableField<Boolean> = ObservableField(true),
    )

    interface TimestampHolder {
        var openedTimestamp: Timestamp.AbsoluteTime?
        var closedTimestamp: Timestamp.AbsoluteTime?
        val closedTimestampObservable: MutableObservable<Timestamp.AbsoluteTime?>
    }
}
