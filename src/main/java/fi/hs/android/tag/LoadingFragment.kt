/*
 * Shows the tag loading layout and keeps no state or arguments: create() builds it, and
 * onCreateView inflates without attaching, leaving attachment to the fragment framework.
 */
package fi.hs.android.tag

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import fi.hs.android.tag.databinding.TagLoadingFragmentBinding

class LoadingFragment : Fragment() {

    companion object {
        fun create() = LoadingFragment()
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return TagLoadingFragmentBinding.inflate(inflater, container, false).root
    }
}
