package fi.hs.android.article

import java.util.WeakHashMap

/**
 * Tells the article's views to load their content again (pull to refresh, a login). Listeners are
 * held weakly: a registration lives as long as the object that keeps the handle [register] returns.
 */
class ArticleReloadTrigger {

    class Registration internal constructor(internal val onReload: () -> Unit)

    private val registrations = WeakHashMap<Registration, Unit>()

    fun register(onReload: () -> Unit): Registration =
        Registration(onReload).also { synchronized(registrations) { registrations[it] = Unit } }

    fun trigger() {
        synchronized(registrations) { registrations.keys.toList() }.forEach { it.onReload() }
    }
}
