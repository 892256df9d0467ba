@file:JvmName("DynamicSpacingDelegateKt")

package fi.hs.android.article.delegate

import fi.hs.android.article.delegate.DynamicSpacingDelegate.Data

private fun Data.Margin.isVisible() = ownerVisibility.visibilityObservable.value

/**
 * Throws NoSuchElementException if no earlier spacer has a visible top margin. If data is not in
 * the list, the whole list is searched.
 */
internal fun List<Data>.previousVisibleTopMargin(data: Data): Data.Margin {
    return (if (data.topMargin.isVisible()) data else takeWhile { it != data }.last { it.topMargin.isVisible() }).topMargin
}

/**
 * Mirror of previousVisibleTopMargin, searching the spacers after data.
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
        marginVisibilities == listOf(true, false) -> {
            // The floor half here and the ceiling half in the next case add back to the full size,
            // e.g. 9 gives 4 + 5.
            dynamicMargins.map { it.firstVisibleMargin(spacers, data) }.maxOf { it.size / 2 }
        }
        marginVisibilities == listOf(false, true) -> {
            dynamicMargins.map { it.firstVisibleMargin(spacers, data) }.maxOf { it.size / 2 + it.size % 2 }
        }
        else -> dynamicMargins.maxOf { it.size }
    }
}
