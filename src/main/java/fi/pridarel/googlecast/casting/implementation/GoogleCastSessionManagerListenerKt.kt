@file:JvmName("GoogleCastSessionManagerListenerKt")

package fi.pridarel.googlecast.casting.implementation

// Error codes 15 and 2005 are not shown to the user as a toast
fun Int.showToastForGoogleCastErrorCode(): Boolean {
    // Every other code, including 0 and negatives, returns true.
    return listOf(15, 2005).contains(this).not()
}
