/*
 * Shows the settings list. Once the view binding exists, the RecyclerView gets the adapter of a
 * SettingsSegment resolved through Koin's viewModel delegate, which is first accessed there.
 */
package fi.hs.android.settings

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.fenravo.android.BindingFragment
import fi.hs.android.settings.databinding.SettingsFragmentBinding
import org.koin.androidx.viewmodel.ext.android.viewModel

class SettingsFragment : BindingFragment<SettingsFragmentBinding>(SettingsFragmentBinding::inflate) {

    override fun onBindingCreated(binding: SettingsFragmentBinding, savedInstanceState: Bundle?) {
        super.onBindingCreated(binding, savedInstanceState)

        binding.settingsList.apply {
            adapter = segment.adapter()
            layoutManager = LinearLayoutManager(context)
            // With no item animator, rows appear and change without animation.
            itemAnimator = null
        }
    }

    val segment: SettingsSegment by viewModel()
}
