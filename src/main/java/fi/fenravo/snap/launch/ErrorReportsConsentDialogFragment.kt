/*
 * Builds the configuration for a native dialog that asks whether error reports may be sent.
 * Accepting, declining and dismissing all go through finish, which stores the answer.
 */
package fi.fenravo.snap.launch

import fi.hs.android.common.api.providers.DialogButton
import fi.hs.android.common.api.providers.NativeDialogConfiguration
import fi.hs.android.common.api.settings.Settings

fun createErrorReportsConsentDialogConfiguration(settings: Settings): NativeDialogConfiguration {
  val acceptButton = DialogButton(
    textRes = R.string.errorReportsConsentButtonAccept,
    isDefault = true,
    onClick = { finish(settings, true) }
  )
  val denyButton = DialogButton(
    textRes = R.string.errorReportsConsentButtonDecline,
    isDefault = false,
    onClick = { finish(settings, false) }
  )

  // Dismissing the dialog without pressing a button is recorded the same as declining: sending is
  // disabled and the question is marked as asked.
  return NativeDialogConfiguration(
    headerTextRes = R.string.errorReportsConsentTitle,
    descriptionTextRes = R.string.errorReportsConsentText,
    buttons = listOf(acceptButton, denyButton),
    onDismiss = { finish(settings, false) }
  )
}

private fun finish(settings: Settings, sendingEnabled: Boolean) {
  // Note that this is NOT a synchronized multistep operation.
  settings.isErrorReportsSendingEnabled = sendingEnabled
  settings.hasUserBeenAskedForErrorReportsConsent = true
  // This flag is cleared on every outcome, whether accept, decline or dismiss.
  settings.previousAppInstanceCrashed = false
}
