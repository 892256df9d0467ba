package fi.hs.android.common.fragments

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import mu.KLogger
import mu.KotlinLogging

/**
 * Base of the app's fragments: the hooks the hosting activities call on the current fragment.
 */
abstract class SnapFragment : Fragment() {

    protected val logger: KLogger = KotlinLogging.logger(javaClass.name)

    /** The theme the fragment shows its content in; null for the activity's own theme. */
    open val themeObservable: Observable<Int?> = immutableObservable(null)

    /** The activity the fragment is attached to, or null while detached. */
    val lifecycleActivity: FragmentActivity?
        @JvmName("lifecycleActivity") get() = activity

    fun getLifecycleActivity(): FragmentActivity? = activity

    /** Scrolls the content back to its top, for example when its tab is selected again. */
    open fun smoothScrollToTop() {}

    /** True when the fragment handled the back press itself. */
    open fun onBackPressed(): Boolean = false
}
