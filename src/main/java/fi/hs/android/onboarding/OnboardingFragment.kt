package fi.hs.android.onboarding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding
import com.fenravo.android.BindingFragment
import fi.hs.android.common.api.launch.FueStep

/**
 * A first-run step's screen: [complete] marks the step done, and the launch screen, which watches
 * the step's done state, moves on to the next step.
 */
abstract class OnboardingFragment<B : ViewDataBinding>(
    private val step: FueStep,
    bindingInflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> B
) : BindingFragment<B>(bindingInflater) {

    fun complete() {
        context?.let { step.setToCurrent(it) }
    }
}
