/*
 * Groups the intro card and the interest selection into one constant segment. Both are obtained
 * from the SegmentProvider and cast to their concrete types, so a provider that returns another
 * type fails the cast at construction. The intro card is added before the selection.
 */
package fi.hs.android.personal.interest

import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.personal.interest.segments.PersonalInterestsIntroCardSegment
import fi.hs.android.personal.interest.segments.PersonalInterestsSelectionSegment
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Segment

class PersonalInterestsSegment(
    segmentProvider: SegmentProvider
) : ConstantSegment() {
    internal val introCardSegment =
        segmentProvider.createPersonalInterestsIntroCardSegment() as PersonalInterestsIntroCardSegment
    internal val selectionSegment =
        segmentProvider.createPersonalInterestsSelectionSegment() as PersonalInterestsSelectionSegment

    override val init: Segment.SegmentTransaction.() -> Unit = {
        addSegment(introCardSegment)
        addSegment(selectionSegment)
    }
}
