package fi.pridarel.googlecast.casting

/**
 * Implemented by the activity that hosts the Cast controls: gives them the Cast manager and tells
 * whether the compact dialog layout is used.
 */
interface GoogleCastManagerProvider {
    fun getGoogleCastManager(): GoogleCastManager
    val isCompactMode: Boolean
}
