/*
 * Builds list items for a wide spacer whose visibility depends on other items. data() returns a
 * Data that starts hidden. Once finishInit receives the items keyed by id, the spacer is visible
 * only while at least one item listed in anyMustBeVisible is visible and every item listed in
 * allMustBeVisible is visible. onBindData hands the Data to the layout binding.
 */
package fi.hs.android.article.delegate

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.databinding.ArticleWideSpacingBinding
import fi.hs.android.recyclerviewsegment.HashCode
import fi.hs.android.recyclerviewsegment.Visibility
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.join
import info.ljungqvist.yaol.mutableObservable
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

class ArticleWideSpacerDelegate(wrapper: Wrapper) : ArticleDelegate<ArticleWideSpacerDelegate.Data, ArticleWideSpacingBinding>(
        ArticleWideSpacingBinding::inflate,
        wrapper
) {
    override fun onBindData(binding: ArticleWideSpacingBinding, data: Data) {
        binding.data = data
    }

    fun data(
            allMustBeVisible: List<Int>,
            anyMustBeVisible: List<Int>,
            id: Int
    ): Data {
        // The outer observable holds the combined visibility that finishInit builds later. flatMap
        // lets the Visibility created below follow whichever inner observable gets set, without
        // recreating the Data.
        val visibilityObserverObserver = mutableObservable<Observable<Boolean>?>(null)
        // hidden until finishInit wires it (a null observable would give a null Boolean)
        val visibilityObserver = visibilityObserverObserver.flatMap { it ?: immutableObservable(false) }
        return object : Data,
                Visibility by Visibility.create(visibilityObserver) {

            private fun finishInitVisibilityObservableById(
                    dataById: Map<Int, Any?>,
                    id: Int
            ): Observable<Boolean>? {
                return (dataById[id] as? Visibility)?.visibilityObservable
            }

            override fun finishInit(dataById: Map<Int, Any?>) {
                // mapNotNull drops ids that are missing from dataById or whose entries don't
                // implement Visibility, so those ids neither block nor grant visibility.
                val anyMustBeVisibleObservable = anyMustBeVisible.mapNotNull { id ->
                    finishInitVisibilityObservableById(dataById, id)
                }.join { visibilities -> visibilities.any { it } }
                val allMustBeVisibleObservable = allMustBeVisible.mapNotNull { id ->
                    finishInitVisibilityObservableById(dataById, id)
                }.join { visibilities -> visibilities.all { it } }

                visibilityObserverObserver.value = anyMustBeVisibleObservable.join(allMustBeVisibleObservable) { any, all ->
                    logger.debug { "finishInit: any=$any, all=$all, data=$this" }
                    any && all
                }
            }

            /**
             * The hash code is the id passed to data(), so spacers built with the same id hash
             * alike whatever their id lists hold.
             */
            override fun hashCode(): Int {
                return id
            }

        }
    }

    interface Data : Visibility, ArticleDelegate.FinishDataInit, HashCode
}
