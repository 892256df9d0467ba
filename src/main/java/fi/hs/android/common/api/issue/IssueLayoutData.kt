/*
 * Models the display state of one issue row as a sealed type with a facsimile variant and an
 * edition variant. Both expose an observable status, progress text, millisecond progress and click
 * handlers. The companion create picks the variant from the issue's runtime type, while Factory
 * lets callers build a row from just an issue and a lane flag.
 */
package fi.hs.android.common.api.issue

import android.view.View
import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt
import fi.hs.android.common.api.model.EditionData
import fi.hs.android.common.api.model.Facsimile
import fi.hs.android.common.api.model.Issue

sealed class IssueLayoutData {

    interface Factory {
        fun create(
            issue: Issue,
            multiProductLane: Boolean
        ): IssueLayoutData
    }

    companion object {
        fun create(
            issue: Issue,
            status: ObservableField<Status>,
            progressPercentage: ObservableField<String>,
            progressMillis: ObservableInt,
            onClick: View.OnClickListener,
            onLongClick: View.OnLongClickListener,
            multiProductLane: Boolean
        ): IssueLayoutData = when (issue) {
            is Facsimile -> FacsimileLayoutData(
                issue,
                status,
                progressPercentage,
                progressMillis,
                onClick,
                onLongClick,
                multiProductLane
            )
            is EditionData -> EditionLayoutData(
                issue,
                status,
                progressPercentage,
                progressMillis,
                onClick,
                onLongClick,
                false
            )
        }
    }
    enum class Status { LOADED, LOADING, OPENING, NOT_LOADING }
    abstract val status: ObservableField<Status>
    abstract val progressPercentage: ObservableField<String>
    abstract val progressMillis: ObservableInt
    abstract val onClick: View.OnClickListener
    abstract val onLongClick: View.OnLongClickListener
}
