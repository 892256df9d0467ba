/*
 * Hosts a SafeFragment for a given SafeViewType and finishes with a result once the fragment
 * reports completion. The view type travels in the launching Intent and is handed to the fragment
 * when it attaches. The progress bar from the custom action bar view is passed to the fragment so
 * its web view client can show loading.
 */
package fi.hs.android.safe.web

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.ProgressBar
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import com.fenravo.android.extensions.intentSerializable
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.ui.SnapActivity
import fi.hs.android.safe.R

class SafeActivity : SnapActivity(R.layout.safe_activity) {
    companion object {
        /**
         * Stored as a serializable extra on the Intent; intent() writes it and onAttachFragment
         * reads it back.
         */
        private var Intent.viewType: SafeViewType by intentSerializable()

        fun intent(context: Context, viewType: SafeViewType) =
            Intent(context, SafeActivity::class.java).apply {
                this.viewType = viewType
            }
    }

    private var safeFragment: SafeFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        useToolbarAsBackWithCustomView(null, R.layout.safe_action_bar, ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        (supportActionBar?.customView?.parent as? Toolbar)?.setContentInsetStartWithNavigation(0)

        // Repeats the hand-off from onAttachFragment now that the custom action bar view exists; a
        // call made while that view or the fragment's client is missing sets nothing.
        safeFragment?.setProgressBar(supportActionBar?.customView?.findViewById<ProgressBar>(R.id.progressBar))
    }

    override fun onAttachFragment(fragment: Fragment) {
        super.onAttachFragment(fragment)
        if (fragment is SafeFragment) {
            fragment.setArguments(intent.viewType)
            safeFragment = fragment
            fragment.setProgressBar(supportActionBar?.customView?.findViewById<ProgressBar>(R.id.progressBar))
            fragment.addOnCompletedListener { safeSuccess() }
        }
    }

    private fun safeSuccess() {
        setResult(654556, Intent())
        finish()
    }
}
