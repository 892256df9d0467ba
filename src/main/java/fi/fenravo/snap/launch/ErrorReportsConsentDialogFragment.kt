package fi.fenravo.snap.launch

import fi.hs.android.common.api.providers.DialogButton
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.api.settings.Settings

/**
 * Every exit records a choice: accept stores true, while decline and cancel both store false
 * through the same finish call.
 */
fun createErrorReportsConsentDialogConfiguration(settings: Settings): NativeDialogConfiguration {
  val acceptButton = DialogButton(
    text = R.string.errorReportsConsentButtonAccept,
    value = true,
    listener = { finish(settings, true) }
  )
  val denyButton = DialogButton(
    text = R.string.errorReportsConsentButtonDecline,
    value = false,
    listener = { finish(settings, false) }
  )

  return NativeDialogConfiguration(
    titleRes = R.string.errorReportsConsentTitle,
    messageRes = R.string.errorReportsConsentText,
    buttons = listOf(acceptButton, denyButton),
    onCancel = { finish(settings, false) }
  )
}

private fun finish(settings: Settings, sendingEnabled: Boolean) {
  // Note that this is NOT a synchronized multistep operation.
  settings.errorReportsSendingEnabled = sendingEnabled
  settings.hasUserBeenAskedForErrorReportsConsent = true
  // Cleared on every answer, including cancel.
  settings.previousAppInstanceCrashed = false
}
