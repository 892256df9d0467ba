/*
 * Builds the dialog setups for the sign-in and paywall flow. Fixed native dialogs cover
 * login-required, library rights and errors; factory methods build dialogs whose buttons report to
 * a caller's callback or open a view through SafeLoginManager.openLogin. The paywall dialog loads
 * a page from SafeUrlProvider, reads each JSON message posted by the page with Moshi into a
 * PaywallEvent and turns it into a SafeDialogs action for the caller. The fixed properties are
 * built once, when the provider is constructed, and every reader gets the same instance.
 */
package fi.hs.android.safe

import android.content.Intent
import android.net.Uri
import com.fenravo.android.extensions.logd
import com.squareup.moshi.Moshi
import com.squareup.moshi.adapter
import fi.hs.android.common.api.auth.SafeDialogs
import fi.hs.android.common.api.auth.SafeDialogs.Action
import fi.hs.android.common.api.auth.SafeDialogs.Action.DISMISS
import fi.hs.android.common.api.auth.SafeDialogs.Action.LOGIN
import fi.hs.android.common.api.auth.SafeDialogs.Action.ORDER
import fi.hs.android.common.api.auth.SafeDialogs.Action.ORDER_IAP
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.auth.SafeViewType
import fi.hs.android.common.api.providers.DialogButton
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.api.providers.WebViewDialogConfiguration
import fi.hs.android.common.network.PaywallEvent

class DialogConfigurationProvider(
    private val moshi: Moshi,
    private val safeLoginManager: SafeLoginManager,
    private val safeUrlProvider: SafeUrlProvider,
) {

    /**
     * Create-account opens the Registration view, and the highlighted login button opens
     * DirectLogin. Dismissing the dialog does nothing.
     */
    val loginRequiredDialogConfiguration = NativeDialogConfiguration(
        headerTextRes = R.string.safe_dialog_login_required_dialog_title,
        descriptionTextRes = null,
        buttons = listOf(
            DialogButton(R.string.safe_dialog_login_required_dialog_create_account, isDefault = false) {
                safeLoginManager.openLogin(it.context, SafeViewType.Registration)
            },
            loginButton(isHighlighted = true),
        ),
        onDismiss = {},
    )

    /**
     * Same buttons as the plain login-required dialog, plus a library-specific description.
     */
    val loginRequiredForLibraryDialogConfiguration = NativeDialogConfiguration(
        headerTextRes = R.string.safe_dialog_login_required_dialog_title,
        descriptionTextRes = R.string.safe_dialog_login_required_for_library_dialog_description,
        buttons = listOf(
            DialogButton(R.string.safe_dialog_login_required_dialog_create_account, isDefault = false) {
                safeLoginManager.openLogin(it.context, SafeViewType.Registration)
            },
            loginButton(isHighlighted = true),
        ),
        onDismiss = {},
    )

    /**
     * The OK button's click lambda is empty, so clicking it runs no code of this class.
     */
    val libraryRightsDialog = NativeDialogConfiguration(
        headerTextRes = R.string.safe_dialog_library_rights_dialog_title,
        descriptionTextRes = R.string.safe_dialog_library_rights_dialog_description,
        buttons = listOf(
            DialogButton(R.string.safe_dialog_library_rights_dialog_ok, isDefault = true) {
            },
        ),
        onDismiss = {},
    )

    val errorDialogConfiguration = NativeDialogConfiguration(
        headerTextRes = R.string.safe_dialog_error_dialog_title,
        descriptionTextRes = R.string.safe_dialog_error_dialog_description,
        buttons = listOf(
            DialogButton(R.string.safe_dialog_error_dialog_ok, isDefault = true) {
            },
        ),
        onDismiss = {},
    )

    /**
     * The optional onDismiss runs before the login view opens, so a caller's callback sees the
     * choice first. The default is a no-op.
     */
    fun loginButton(isHighlighted: Boolean, onDismiss: () -> Unit = {}) = DialogButton(
        textRes = R.string.safe_dialog_login_required_dialog_login,
        isDefault = isHighlighted,
        onClick = {
            onDismiss()
            safeLoginManager.openLogin(it.context, SafeViewType.DirectLogin)
        },
    )

    /**
     * Accept reports true, and cancel or a dismissal without a button both report false.
     */
    fun createChangeWeeklyBookDialogConfiguration(callback: (accept: Boolean) -> Unit) = NativeDialogConfiguration(
        headerTextRes = R.string.safe_dialog_change_weekly_book_dialog_title,
        descriptionTextRes = R.string.safe_dialog_change_weekly_book_dialog_description,
        buttons = listOf(
            DialogButton(R.string.safe_dialog_change_weekly_book_dialog_accept, isDefault = true) { callback(true) },
            DialogButton(R.string.safe_dialog_change_weekly_book_dialog_cancel, isDefault = false) { callback(false) },
        ),
        onDismiss = { callback(false) },
    )

    /**
     * The URL is logged through logd before use. postMessage always returns true and always calls
     * callback once per message.
     */
    fun createIssuesPaywallConfiguration(
        paywallType: String,
        contentId: String?,
        callback: (Action) -> Unit,
        iapCallback: (contentId: String) -> Unit,
    ) = WebViewDialogConfiguration(
        url = safeUrlProvider.getSafeUrl(SafeViewType.Paywall(paywallType, contentId)).logd(logger) { "Paywall url: $it" },
        postMessage = { view, payload ->
            val action = moshi.adapter<PaywallEvent>().fromJson(payload)?.run {
                // Known event names map to actions. An unknown name, unparsable JSON or missing
                // parameters on login, order or iap events all give null, which the callback
                // receives as DISMISS.
                when (this.action) {
                    "safe:close" -> DISMISS
                    "safe:login" -> parameters?.run {
                        link?.let {
                            safeLoginManager.openLogin(view.context, SafeViewType.DirectUrl(it))
                        }
                        // With parameters but no link, LOGIN is still reported even though no view
                        // is opened.
                        LOGIN
                    }
                    "safe:order" -> parameters?.run {
                        // inApp true opens the link inside the login manager's DirectUrl view, and
                        // false hands it to an external ACTION_VIEW handler. A null inApp opens
                        // nothing but still reports ORDER.
                        if (inApp == true) {
                            link?.let {
                                safeLoginManager.openLogin(view.context, SafeViewType.DirectUrl(it))
                            }
                        } else if (inApp == false) {
                            link?.let {
                                Uri.parse(it)?.let {
                                    // FLAG_ACTIVITY_NEW_TASK is required by Android when
                                    // startActivity is called from a context that is not an
                                    // Activity, and the view's context is not known to be one.
                                    Intent(Intent.ACTION_VIEW, it)
                                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                        ?.let {
                                            view.context.startActivity(it)
                                        }
                                }
                            }
                        }
                        ORDER
                    }
                    "safe:iap-order" -> parameters?.run {
                        // The event's product is passed to iapCallback as its contentId. A missing
                        // product skips the call but still reports ORDER_IAP.
                        product?.let(iapCallback)
                        ORDER_IAP
                    }
                    else -> null
                }
            }
            callback(action ?: DISMISS)
            true
        },
    )

    fun createDigiRightsDialogConfiguration(
        embeddedLoginEnabled: Boolean,
        callback: (SafeDialogs.Action) -> Unit,
    ): NativeDialogConfiguration {
        // A var holding a read-only list, replaced with a new list rather than mutated.
        var buttons = listOf(
            DialogButton(R.string.safe_dialog_digi_subscription_rights_dialog_ok, isDefault = true) {
                // ORDER is reported before the Subscribe view opens.
                callback(ORDER)
                safeLoginManager.openLogin(it.context, SafeViewType.Subscribe)
            },
        )
        if (embeddedLoginEnabled) {
            // The login button is added after the subscribe button only when embedded login is
            // enabled. Through loginButton's onDismiss, LOGIN is reported before DirectLogin
            // opens.
            buttons = buttons + loginButton(isHighlighted = false) {
                callback(LOGIN)
            }
        }
        return NativeDialogConfiguration(
            headerTextRes = R.string.safe_dialog_digi_subscription_rights_dialog_title,
            descriptionTextRes = null,
            buttons = buttons,
            onDismiss = { callback(DISMISS) },
        )
    }
}
