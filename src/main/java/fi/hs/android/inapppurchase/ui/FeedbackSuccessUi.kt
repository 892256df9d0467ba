/*
 * Carries success texts and login state, and sends create-account, login and skip presses to a
 * single callback as Action values for the host to handle.
 */
package fi.hs.android.inapppurchase.ui

data class FeedbackSuccessUi(
    val title: String,
    val description: String,
    val moreDetails: CharSequence,
    val loggedIn: Boolean,
    val actionCallback: (Action) -> Unit
) {

    enum class Action {
        CreateAccount,
        Login,
        Skip,
    }

    fun createAccount() {
        actionCallback(Action.CreateAccount)
    }

    fun login() {
        actionCallback(Action.Login)
    }

    fun skip() {
        actionCallback(Action.Skip)
    }
}
