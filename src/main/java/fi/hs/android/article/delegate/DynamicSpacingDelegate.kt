/*
 * Sizes a spacer between two items so that adjacent margins collapse instead of adding up. Each
 * Data has a top and a bottom Margin, each tied to the visibility of the item that owns it. The
 * spacer is visible when either owner is. measureSpacer takes the ordered list of spacers and sets
 * the height through measureDynamicSpacer, which borrows a neighbour's margin when an owner is
 * hidden.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleDynamicSpacerBinding
import fi.hs.android.recyclerviewsegment.Visibility
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.primitive
import fi.hs.android.article.delegate.DynamicSpacingDelegate.Data

class DynamicSpacingDelegate(wrapper: Wrapper) : ArticleDelegate<DynamicSpacingDelegate.Data, ArticleDynamicSpacerBinding>(ArticleDynamicSpacerBinding::inflate, wrapper) {
    override fun onBindData(binding: ArticleDynamicSpacerBinding, data: Data) {
        binding.data = data
    }

    data class Data(val topMargin: Margin, val bottomMargin: Margin, ) : Visibility by Visibility.create(
            listOf(topMargin, bottomMargin).map { it.ownerVisibility.visibilityObservable }
                    .join { visibilities -> visibilities.any { it } }
    ) {
        // height starts at 0 until measureSpacer runs; heightField exposes the same value as a
        // primitive field for the binding.
        private val heightObservable = mutableObservable(0)
        val heightField = heightObservable.primitive()
        var height by heightObservable

        fun measureSpacer(spacers: List<Data>) {
            height = measureDynamicSpacer(spacers, this)
        }

        sealed class Margin(val size: Int, val ownerVisibility: Visibility) {
            abstract fun firstVisibleMargin(spacers: List<Data>, data: Data): Margin
            open class TopMargin(size: Int, visibility: Visibility) : Margin(size, visibility) {
                override fun firstVisibleMargin(spacers: List<Data>, data: Data) =
                        spacers.previousVisibleTopMargin(data)
            }

            open class BottomMargin(size: Int, visibility: Visibility) : Margin(size, visibility) {
                override fun firstVisibleMargin(spacers: List<Data>, data: Data) =
                        spacers.nextVisibleBottomMargin(data)
            }

            /**
             * Always visible with size 0 and resolves to itself, so it never searches neighbours
             * and adds nothing to a max.
             */
            object EdgeMargin : Margin(0, Visibility.create(true)) {
                override fun firstVisibleMargin(spacers: List<Data>, data: Data) = this
            }
        }

    }
}

private fun Data.Margin.isVisible() = ownerVisibility.visibilityObservable.value

/**
 * Returns data's own top margin if it is visible. Otherwise it returns the top margin of the last
 * earlier spacer whose top margin is visible; last throws NoSuchElementException when no such
 * spacer exists.
 */
internal fun List<Data>.previousVisibleTopMargin(data: Data): Data.Margin {
    return (if (data.topMargin.isVisible()) data else takeWhile { it != data }.last { it.topMargin.isVisible() }).topMargin
}

/**
 * Returns the bottom margin of data or of the first later spacer with a visible bottom margin, and
 * throws the same way when none exists.
 */
internal fun List<Data>.nextVisibleBottomMargin(data: Data): Data.Margin {
    return (if (data.bottomMargin.isVisible()) data else takeLastWhile { it != data }.first { it.bottomMargin.isVisible() }).bottomMargin
}

fun measureDynamicSpacer(spacers: List<Data>, data: Data): Int {
    val dynamicMargins = listOf(data.topMargin, data.bottomMargin)

    // Visibility of the owners of the top and bottom margin
    val marginVisibilities = dynamicMargins.map { it.isVisible() }
    return when {
        marginVisibilities == listOf(false, false) -> return 0
        // When only the top owner shows, the larger resolved margin is halved and rounded down.
        // For example, top 5 and next visible bottom 8 give max(2, 4) = 4.
        marginVisibilities == listOf(true, false) -> {
            dynamicMargins.map { it.firstVisibleMargin(spacers, data) }.maxOf { it.size / 2 }
        }
        // When only the bottom owner shows, halves round up. For example, previous visible top 7
        // and bottom 4 give max(4, 2) = 4.
        marginVisibilities == listOf(false, true) -> {
            dynamicMargins.map { it.firstVisibleMargin(spacers, data) }.maxOf { it.size / 2 + it.size % 2 }
        }
        else -> dynamicMargins.maxOf { it.size }
    }
}
