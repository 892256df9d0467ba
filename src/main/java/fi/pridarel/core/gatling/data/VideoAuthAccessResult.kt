package fi.pridarel.core.gatling.data

/**
 * Answer of the video access check: allowed, refused (403), or failed with a reason.
 */
sealed class VideoAuthAccessResult {
    object Success : VideoAuthAccessResult()
    object Failed : VideoAuthAccessResult()
    data class Error(val errorCode: String) : VideoAuthAccessResult()
}
