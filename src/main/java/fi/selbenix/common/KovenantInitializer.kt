package fi.selbenix.common

import nl.komponents.kovenant.android.startKovenant

/** Starts Kovenant's Android dispatchers (successUi/failUi run on the main thread) once. */
object KovenantInitializer {
    private var configured = false

    @JvmStatic
    @Synchronized
    fun configureKovenant() {
        if (configured) return
        configured = true
        startKovenant()
    }
}
