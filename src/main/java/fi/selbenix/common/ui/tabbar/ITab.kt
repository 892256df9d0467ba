package fi.selbenix.common.ui.tabbar

import android.graphics.drawable.Drawable
import androidx.fragment.app.Fragment

/**
 * One tab of a TabBarController: its menu id and title/icon (getId and getIdentifierInfo come
 * from TabIdentifier), or a title and icon given at run time (localInfo), and the fragment shown
 * as its root.
 */
interface ITab : TabIdentifier {
    val localInfo: LocalInfo?

    fun fragment(): Fragment

    /** Title and icon as resource ids. */
    data class IdentifierInfo(val titleId: Int, val iconId: Int)

    /** Title and icon as values. */
    data class LocalInfo(val title: String, val icon: Drawable?)
}
