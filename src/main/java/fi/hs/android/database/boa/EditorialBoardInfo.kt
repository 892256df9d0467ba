/*
 * Carries optional name and title strings for three editorial roles; every field defaults to null,
 * so JSON may supply any subset.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EditorialBoardInfo(
    val editorInChiefNames: String? = null,
    val editorInChiefTitle: String? = null,
    val managingEditorsNames: String? = null,
    val managingEditorsTitle: String? = null,
    val seniorEditorInChiefNames: String? = null,
    val seniorEditorInChiefTitle: String? = null
)
