/*
 * Binds a Facsimile issue to the shared issue-row observables and click listeners, and implements
 * HashCode by delegating to hashCodeOf(issue); multiProductLane has no default, and create passes
 * the caller's value through.
 */
package fi.hs.android.common.api.issue

import android.view.View
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.hashCodeOf

data class FacsimileLayoutData(
    val issue: Facsimile,
    override val status: ObservableField<IssueLayoutData.Status>,
    override val progressPercentage: ObservableField<String>,
    override val progressMillis: ObservableInt,
    override val onClick: View.OnClickListener,
    override val onLongClick: View.OnLongClickListener,
    val multiProductLane: Boolean
) : IssueLayoutData(), HashCode by hashCodeOf(issue)
