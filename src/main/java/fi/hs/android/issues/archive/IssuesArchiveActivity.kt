/*
 * Hosts the issues archive screen, launched with an intent that carries a required initial tab and
 * an optional anchor. The view model reads both from the intent and is created before the base
 * class sets up the binding. The toolbar then works as a back button titled with the archive
 * title.
 */
package fi.hs.android.issues.archive

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.fenravo.android.KeyValueDelegateProvider
import com.fenravo.android.MandatoryIntentExtraMissing
import com.fenravo.android.intentStringOpt

import fi.hs.android.common.api.providers.IssuesArchiveTab
import fi.hs.android.common.databinding.SnapBindActivity
import fi.hs.android.issues.R
import fi.hs.android.issues.databinding.IssuesArchiveActivityBinding
import fi.hs.android.issues.koin.papersArchiveViewModel

class IssuesArchiveActivity : SnapBindActivity<IssuesArchiveActivityBinding>() {
    companion object {
        /**
         * The tab is stored as its enum ordinal. A missing extra reads as -1 and throws
         * MandatoryIntentExtraMissing, so every intent must carry a tab; createIntent always sets
         * one.
         */
        var Intent.initialTab: IssuesArchiveTab by KeyValueDelegateProvider(
            get = { name -> getIntExtra(name, -1).takeIf { it >= 0 }?.let { IssuesArchiveTab.values()[it] } ?: throw MandatoryIntentExtraMissing(name)
            },
            put = { name, tab -> putExtra(name, tab.ordinal) },
            defaultKey = "initialTab"
        )
        var Intent.anchor: String? by intentStringOpt("anchor")
        fun createIntent(context: Context, initialTab: IssuesArchiveTab = IssuesArchiveTab.ALL, anchor: String? = null) = Intent(context, IssuesArchiveActivity::class.java).apply {
            this.initialTab = initialTab
            this.anchor = anchor
        }
    }

    override val inflater = IssuesArchiveActivityBinding::inflate

    /**
     * The tab and anchor are passed as lambdas, so they are read from the intent only when the
     * view model asks for them.
     */
    val viewModel by papersArchiveViewModel({ intent.initialTab }, { intent.anchor })

    override fun onCreate(savedInstanceState: Bundle?) {
        // Create the lazy view model before the base class sets up the views
        viewModel
        super.onCreate(savedInstanceState)
        useToolbarAsBack(R.string.issues_archive_title)
    }
}
