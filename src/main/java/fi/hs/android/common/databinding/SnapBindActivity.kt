package fi.hs.android.common.databinding

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.ViewDataBinding
import fi.hs.android.common.ui.SnapActivity
import mu.KLogger
import mu.KotlinLogging

/**
 * A [SnapActivity] whose layout is a data binding: [inflater] makes [binding], whose root becomes
 * the content view; a toolbar in it becomes the action bar.
 */
abstract class SnapBindActivity<B : ViewDataBinding> : SnapActivity(-1) {

    protected val logger: KLogger = KotlinLogging.logger(javaClass.name)

    abstract val inflater: (LayoutInflater, ViewGroup?, Boolean) -> B

    lateinit var binding: B
        private set

    override fun onCreateLayout() {
        binding = inflater(layoutInflater, null, false)
        setContentView(binding.root)

        toolbar?.let { setSupportActionBar(it) }
        toolbar?.setLogo(null)
        toolbar?.setNavigationOnClickListener { onBackPressed() }
    }
}
