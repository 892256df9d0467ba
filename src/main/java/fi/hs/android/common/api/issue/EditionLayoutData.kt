/*
 * Binds an EditionData issue to the shared issue-row observables and click listeners, and
 * implements HashCode by delegating to hashCodeOf(issue); multiProductLane defaults to false,
 * which is also what IssueLayoutData.create passes.
 */
package fi.hs.android.common.api.issue

import android.view.View
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class EditionLayoutData(
    val issue: EditionData,
    override val status: ObservableField<IssueLayoutData.Status>,
    override val progressPercentage: ObservableField<String>,
    override val progressMillis: ObservableInt,
    override val onClick: View.OnClickListener,
    override val onLongClick: View.OnLongClickListener,
    val multiProductLane: Boolean = false
) : IssueLayoutData(), HashCode by hashCodeOf(issue)
