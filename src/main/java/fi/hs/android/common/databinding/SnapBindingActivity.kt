package fi.hs.android.common.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import fi.hs.android.common.ui.SnapActivity
import mu.KLogger
import mu.KotlinLogging

/**
 * A [SnapActivity] whose layout is the binding the given inflate function makes; a toolbar in it
 * becomes the action bar.
 */
abstract class SnapBindingActivity<B : ViewDataBinding>(
    private val bindingInflater: (LayoutInflater, ViewGroup?, Boolean) -> B,
) : SnapActivity(-1) {

    protected val logger: KLogger = KotlinLogging.logger(javaClass.name)

    lateinit var binding: B
        private set

    override fun onCreateLayout() {
        binding = bindingInflater(layoutInflater, null, false)
        setContentView(binding.root)

        toolbar?.let { setSupportActionBar(it) }
        toolbar?.setLogo(null)
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }
}
