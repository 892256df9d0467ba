/*
 * Pairs an optional theme resource with a data-binding inflater function and a nesting level, and
 * gives value equality plus an integer id. nextLevel and sameLevel build a new Wrapper that keeps
 * themeRes and swaps the inflater, with the level raised by one or kept.
 */
package fi.hs.android.article

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

class Wrapper(val themeRes: Int?, val inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> ViewDataBinding, private val level: Int = 0) {
    /**
     * The id is a plain sum, not the hash: themeRes 5, inflater hash 100 and level 1 give 106, and
     * a null themeRes counts as 0.
     */
    val id = (themeRes ?: 0) + inflater.hashCode() + level

    fun nextLevel(inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> ViewDataBinding) = Wrapper(themeRes, inflater, level + 1)

    fun sameLevel(inflater: (LayoutInflater, ViewGroup?, Boolean, DataBindingComponent?) -> ViewDataBinding) = Wrapper(themeRes, inflater, level)

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Wrapper) return false

        if (themeRes != other.themeRes) return false
        if (inflater != other.inflater) return false
        if (level != other.level) return false

        return true
    }

    override fun hashCode(): Int {
        var result = themeRes?.hashCode() ?: 0
        result = 31 * result + inflater.hashCode()
        result = 31 * result + level
        return result
    }

    override fun toString(): String {
        return "Wrapper(themeRes=$themeRes, inflater=$inflater, level=$level)"
    }
}
