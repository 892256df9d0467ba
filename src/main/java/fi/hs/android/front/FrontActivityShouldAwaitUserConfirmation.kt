/*
 * Shows the given dialog and returns whatever Dialog.show returns.
 */
package fi.hs.android.front

import android.app.Dialog

internal inline fun FrontActivityShouldAwaitUserConfirmation(dialog: Dialog) = dialog.show()
