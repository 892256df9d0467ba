/*
 * Describes how an article is split into parts. Each part is either a Segment, identified by a
 * view id, or a Delegate, identified by a class name and an optional id. Both carry margins and an
 * entitlement visibility. Every part also holds two id lists that only the companion extensions
 * can fill.
 */
package fi.hs.android.article

import androidx.annotation.IdRes

sealed class Part {
    abstract val idRes: Int?
    abstract val topMargin: Int
    abstract val bottomMargin: Int

    abstract val visibility: Visibility
    enum class Visibility { VISIBLE, ENTITLED, NOT_ENTITLED }

    data class Segment internal constructor(
            @IdRes override val idRes: Int,
            override val topMargin: Int,
            override val bottomMargin: Int,
            override val visibility: Visibility
    ) : Part()

    data class Delegate(
            override val idRes: Int?,
            val className: String,
            override val topMargin: Int,
            override val bottomMargin: Int,
            override val visibility: Visibility
    ) : Part()

    /**
     * The public list is the same object as this private one, so ids added later through
     * addAnyMustBeVisible show up in it at once.
     */
    private val _anyMustBeVisible: MutableList<Int> = mutableListOf()
    val anyMustBeVisible: List<Int> = _anyMustBeVisible

    private val _allMustBeVisible: MutableList<Int> = mutableListOf()
    val allMustBeVisible: List<Int> = _allMustBeVisible

    companion object {
        fun Part.addAnyMustBeVisible(idRes: Int) {
            _anyMustBeVisible.add(idRes)
        }

        fun Part.addAllMustBeVisible(idRes: Int) {
            _allMustBeVisible.add(idRes)
        }
    }
}
