package fi.hs.android.common.api.analytics

/**
 * The user properties sent to Firebase.
 */
interface FirebaseUserProperties {
    /** Sets the properties on Firebase Analytics. */
    fun persist()

    fun get(): Map<String, String>
}
