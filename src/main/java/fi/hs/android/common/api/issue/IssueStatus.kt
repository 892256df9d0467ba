/*
 * Represents an issue's download state: NotLoaded, Loading with a Float progress, Opening, or
 * Loaded as either Readable or Completed.
 */
package fi.hs.android.common.api.issue

sealed class IssueStatus {

    object NotLoaded : IssueStatus()

    data class Loading(val progress: Float) : IssueStatus()

    object Opening : IssueStatus()

    sealed class Loaded : IssueStatus() {
        object Readable : Loaded()
        object Completed : Loaded()
    }
}
