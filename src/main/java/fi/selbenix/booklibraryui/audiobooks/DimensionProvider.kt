package fi.selbenix.booklibraryui.audiobooks

import android.content.res.Resources

/** Sizes of stored cover images. */
internal object DimensionProvider {
    /** Covers are scaled to at most the screen's longer side. */
    val maxCoverHeight: Int
        get() = Resources.getSystem().displayMetrics.let { maxOf(it.widthPixels, it.heightPixels) }
}
