/*
 * Shows the audio sections as a vertical RecyclerView list whose adapter comes from
 * sectionsContainerSegment, built with the injected SegmentProvider and the finishOnUserSelection
 * flag. Attaching to an activity sends a section-view analytics event. The list itself is wired up
 * in onActivityCreated, which the fragment lifecycle runs after onCreateView has set binding.
 */
package fi.hs.android.audio.sections

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.fenravo.android.extensions.argumentBoolean

import fi.hs.android.audio.databinding.AudioSectionsFragmentBinding
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.EventType
import fi.hs.android.common.api.providers.SegmentProvider
import fi.hs.android.common.fragments.SnapFragment

import org.koin.android.ext.android.inject

class AudioSectionsFragment : SnapFragment() {

    /**
     * Set in onCreateView; reading it before then throws.
     */
    lateinit var binding: AudioSectionsFragmentBinding

    val segmentProvider: SegmentProvider by inject()

    val analytics: Analytics by inject()

    var finishOnUserSelection by argumentBoolean(true)

    companion object {
        fun createFragment(finishOnUserSelection: Boolean): AudioSectionsFragment {
            return AudioSectionsFragment().apply {
                // Set on the new instance before it is returned, so the flag is in place before
                // the fragment is added.
                this.finishOnUserSelection = finishOnUserSelection
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = AudioSectionsFragmentBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        lifecycleActivity?.let { activity ->
            analytics.sendSectionView(activity, "Kuuntele", EventType.Appear)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Without an activity, no adapter or layout manager is set and the list stays empty.
        if (lifecycleActivity != null) {
            binding.recyclerView.adapter = sectionsContainerSegment(segmentProvider, finishOnUserSelection).adapter()
            binding.recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    override fun smoothScrollToTop() {
    }
}
