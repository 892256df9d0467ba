/*
 * Holds the resource ids and tag describing one notification option.
 */
package fi.hs.android.common

data class NotificationItem(
    val titleResId: Int,
    val descriptionResId: Int,
    val tag: String,
    val iconResId: Int
)
