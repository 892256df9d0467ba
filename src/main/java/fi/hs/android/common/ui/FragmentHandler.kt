package fi.hs.android.common.ui

import android.annotation.SuppressLint
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import fi.hs.android.common.R
import mu.KotlinLogging


/**
 * Handles switching fragments from the front
 */
abstract class FragmentHandler<T>(
    private val fragmentManager: FragmentManager,
    var currentTag: String? = null
) {

    private val enterAnim = R.anim.front_fragment_fade_in
    private val exitAnim = R.anim.front_fragment_fade_out

    /**
     * Class names of detached fragments, newest first. Entries are only ever added, never removed.
     */
    val history: MutableList<String> = mutableListOf()

    /**
     * Returns an id for the layout to add front fragment in. e.g. R.id.layoutId
     */
    abstract fun getLayoutId(item: T): Int

    /**
     * Returns a tag for the front fragment. This tag will be used when the fragment is added to the fragment manager.
     */
    abstract fun getTag(item: T): String

    abstract fun createFragment(item: T): Fragment

    @SuppressLint("CommitTransaction")
    open fun switchFragment(item: T, animate: Boolean = true): Boolean {
        val tag = getTag(item)

        logger.debug { "Switching fragment to $tag" }
        var transaction = fragmentManager.beginTransaction()

        if (animate) {
            transaction = transaction.setCustomAnimations(enterAnim, exitAnim)
        }

        // The old fragment is detached, not removed, so a later switch can reattach it. Switching
        // to the current tag detaches and reattaches the same fragment.
        currentTag?.let { oldTag ->
            findFragmentByTag(oldTag)?.let {
                logger.debug { "Detaching fragment ${it.javaClass.simpleName}" }
                // Remember the class name of the detached fragment
                history.add(0, it.javaClass.simpleName)
                transaction = transaction.detach(it) ?: transaction
            }
        }

        // An existing fragment with this tag is reused. Otherwise a new one is created and added
        // to the item's layout.
        findFragmentByTag(item)?.let {
            logger.debug { "Attaching fragment for $item" }
            transaction = transaction.attach(it) ?: transaction
        } ?: transaction.add(getLayoutId(item), createFragment(item), tag)

        // Runs synchronously, so currentFragment() reflects the switch on return. Changes made
        // after state is saved may be lost on restore.
        transaction.commitNowAllowingStateLoss()

        currentTag = tag
        return true
    }

    fun findFragmentByTag(item: T): Fragment? = fragmentManager.findFragmentByTag(getTag(item))

    fun findFragmentByTag(tag: String): Fragment? = fragmentManager.findFragmentByTag(tag)

    fun currentFragment(): Fragment? = fragmentManager.findFragmentByTag(currentTag)
}
