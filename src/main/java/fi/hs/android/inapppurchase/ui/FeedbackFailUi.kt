/*
 * Holds failure details and sends retry and skip presses to a single callback as Action values.
 */
package fi.hs.android.inapppurchase.ui

data class FeedbackFailUi(
    val moreDetails: CharSequence,
    val actionCallback: (Action) -> Unit
) {

    enum class Action {
        Retry,
        Skip
    }

    fun retry() {
        actionCallback(Action.Retry)
    }

    fun skip() {
        actionCallback(Action.Skip)
    }
}
