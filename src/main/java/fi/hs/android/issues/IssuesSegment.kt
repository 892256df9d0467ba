package fi.hs.android.issues

import fi.hs.android.common.api.issue.EditionLayoutData
import fi.hs.android.common.api.issue.FacsimileLayoutData
import fi.hs.android.common.api.issue.IssueLayoutData
import fi.hs.android.common.api.model.Issue
import fi.hs.android.recyclerviewsegment.ConstantSegment
import fi.hs.android.recyclerviewsegment.Delegate
import fi.hs.android.recyclerviewsegment.Segment

/**
 * A fixed list of issues: each one gets its layout data from the factory and is drawn by the
 * facsimile or the edition delegate, by its type.
 */
internal data class IssuesSegment(
    val issueDataFactory: IssueLayoutData.Factory,
    val facsimileDelegate: Delegate<FacsimileLayoutData, *>,
    val editionDelegate: Delegate<EditionLayoutData, *>,
    val issues: List<Issue>,
    val multiProductLane: Boolean,
) : ConstantSegment() {
    override val init: Segment.SegmentTransaction.() -> Unit = {
        issues.forEach { issue ->
            when (val data = issueDataFactory.create(issue, multiProductLane)) {
                is FacsimileLayoutData -> add(facsimileDelegate, data)
                is EditionLayoutData -> add(editionDelegate, data)
            }
        }
    }
}

/**
 * The loaded issues of one paper, drawn in a lane like the papers page's lanes.
 */
internal fun IssuesSegmentLoaded(
    issueDataFactory: IssueLayoutData.Factory,
    issues: List<Issue>,
): Segment<*> = IssuesSegment(
    issueDataFactory = issueDataFactory,
    facsimileDelegate = FacsimileFixedHeightDelegate,
    editionDelegate = EditionFixedHeightDelegate,
    issues = issues,
    multiProductLane = false,
)
