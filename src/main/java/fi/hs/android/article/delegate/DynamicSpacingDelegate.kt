package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleDynamicSpacerBinding
import fi.hs.android.recyclerviewsegment.Visibility
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.primitive

class DynamicSpacingDelegate(wrapper: Wrapper) : ArticleDelegate<DynamicSpacingDelegate.Data, ArticleDynamicSpacerBinding>(ArticleDynamicSpacerBinding::inflate, wrapper) {
    override fun onBindData(binding: ArticleDynamicSpacerBinding, data: Data) {
        binding.data = data
    }

    /**
     * Visible while either margin's owner is visible. Height starts at 0 and changes only through
     * measureSpacer.
     */
    data class Data(val topMargin: Margin, val bottomMargin: Margin, ) : Visibility by Visibility.create(
            listOf(topMargin, bottomMargin).map { it.ownerVisibility.visibilityObservable }
                    .join { visibilities -> visibilities.any { it } }
    ) {
        private val heightObservable = mutableObservable(0)
        val heightField = heightObservable.primitive()
        var height by heightObservable

        // spacers is taken in layout order. A hidden margin is replaced by the nearest visible one
        // before or after this spacer.
        fun measureSpacer(spacers: List<Data>) {
            height = measureDynamicSpacer(spacers, this)
        }

        sealed class Margin(val size: Int, val ownerVisibility: Visibility) {
            abstract fun firstVisibleMargin(spacers: List<Data>, data: Data): Margin
            /**
             * A hidden top margin defers to the nearest visible top margin of an earlier spacer.
             */
            open class TopMargin(size: Int, visibility: Visibility) : Margin(size, visibility) {
                override fun firstVisibleMargin(spacers: List<Data>, data: Data) =
                        spacers.previousVisibleTopMargin(data)
            }

            /**
             * A hidden bottom margin defers to the nearest visible bottom margin of a later
             * spacer.
             */
            open class BottomMargin(size: Int, visibility: Visibility) : Margin(size, visibility) {
                override fun firstVisibleMargin(spacers: List<Data>, data: Data) =
                        spacers.nextVisibleBottomMargin(data)
            }

            /**
             * Always visible with size 0, so a search that reaches a list edge finds it instead of
             * running out.
             */
            object EdgeMargin : Margin(0, Visibility.create(true)) {
                override fun firstVisibleMargin(spacers: List<Data>, data: Data) = this
            }
        }

    }
}
