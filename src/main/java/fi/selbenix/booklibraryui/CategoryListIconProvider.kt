package fi.selbenix.booklibraryui

import androidx.annotation.DrawableRes

/** Gives the icon of a category list row; a null identifier asks for the generic icon. */
interface CategoryListIconProvider {
    @DrawableRes
    fun iconForCategory(identifier: String?): Int
}
