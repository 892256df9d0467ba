/*
 * One dialog option: a setting with a Context-resolved label and optional description.
 */
package fi.hs.android.settings

import android.content.Context

data class DialogData<T>(
    val setting: T,
    val label: (context: Context) -> String,
    val description: (context: Context) -> String?
)
