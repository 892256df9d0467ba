/*
 * Holds one notification toggle row, with its texts, tag, icon and a mutable checked flag that the
 * settings fragment joins into the set of enabled tags.
 */
package fi.hs.android.notificationsettings

import androidx.annotation.DrawableRes
import androidx.databinding.ObservableBoolean

import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.primitive

data class NotificationItem (
    val title: String,
    val description: String,
    val tag: String,
    val isChecked: MutableObservable<Boolean>,
    @DrawableRes val iconResId: Int,
) {

    val checkedObservable: ObservableBoolean = isChecked.primitive()

    var subscription: Subscription? = null
}
