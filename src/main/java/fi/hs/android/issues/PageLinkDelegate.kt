/*
 * A list row that shows a title and a description and opens the issues archive on a chosen tab
 * when clicked. Callers build a ResData holding string resource ids, and the bind step turns it
 * into a Data with resolved strings, using the row's own context.
 */
package fi.hs.android.issues

import android.view.View
import android.content.Context
import androidx.annotation.StringRes
import com.fenravo.android.extensions.getActivity
import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.issues.archive.IssuesArchiveActivity
import fi.hs.android.issues.databinding.PapersPageLinkBinding
import fi.hs.android.recyclerviewsegment.BindingDelegateImpl

object PageLinkDelegate : BindingDelegateImpl<PageLinkDelegate.ResData, PapersPageLinkBinding>(
    PapersPageLinkBinding::inflate,
    { binding, resData -> binding.data = resData.data(binding.root.context) },
) {
    // The click looks up the activity that hosts the clicked view. If there is none, nothing is
    // started.
    fun data(
        @StringRes title: Int,
        @StringRes description: Int,
        tab: IssuesArchiveTab,
    ) = ResData(
        title = title,
        description = description,
        onClick = onClick@{ view ->
            view
                .getActivity()
                ?.startActivity(
                    IssuesArchiveActivity.createIntent(view.context, tab)
                )
        }
    )

    data class ResData(
        @StringRes val title: Int,
        @StringRes val description: Int,
        val onClick: View.OnClickListener,
    ) {
        // Resolves the ids against the given context at bind time, so the text follows that
        // context's configuration.
        fun data(context: Context) = Data(
            title = context.getString(title),
            description = context.getString(description),
            onClick = onClick,
        )
    }

    data class Data(
        val title: String,
        val description: String,
        val onClick: View.OnClickListener,
    )
}
