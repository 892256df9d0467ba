package fi.selbenix.booklibraryui.viewmodel

import fi.selbenix.booklibraryui.Provider
import fi.selbenix.booklibraryui.feed.CompositionMember
import fi.selbenix.booklibraryui.library.BookLibrary
import fi.selbenix.booklibraryui.recommendations.CompositionRecommendationsFetch
import fi.selbenix.booklibraryui.recommendations.RecommendationsResult
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.promise.ProviderSingleWrapper
import fi.selbenix.common.rx.CurrentValueObservable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.subjects.BehaviorSubject

/**
 * Provides [CompositionViewModel]s stored in a [BookLibrary], and
 * subsequently fetches recommendations used to create new
 * [CompositionViewModel]s with.
 */
class CompositionViewModelProvider(private val compositionName: String) {
    private val recommendationsFetch: ProviderSingleWrapper<Optional<CompositionRecommendationsFetch>> = Provider.recommendationsFetch
    /**
     * The subject handed out most recently; the viewModel property reads its current value.
     */
    private var latestViewModel: BehaviorSubject<CompositionViewModel>? = null
    /**
     * True from the start of a fetch until its callback runs, so repeated calls meanwhile reuse
     * the same subject.
     */
    private var waitingForRecommendations = false

    val viewModel: CompositionViewModel?
        get() = latestViewModel?.value

    fun viewModel(
        bookLibrary: BookLibrary,
        isPodcastItemEnabled: Boolean = false,
        addHeaderItem: Boolean = false
    ): CurrentValueObservable<CompositionViewModel> {
        val createdViewModel = CompositionViewModel.fromLibrary(
            bookLibrary,
            compositionName,
            isPodcastItemEnabled,
            addHeaderItem
        )

        // If we aren't already waiting for recommendations, or if the
        // newly created instance differs from the existing in a
        // meaningful way, create a new live updating observable with
        // the new instance as the current value.
        val existingViewModel = latestViewModel
        // A null createdViewModel never equals the existing composition, so it always takes this
        // branch.
        if (existingViewModel == null || !waitingForRecommendations || createdViewModel?.composition != existingViewModel.value.composition) {
            val newViewModel = BehaviorSubject.create<CompositionViewModel>()

            // Without a library instance, the returned observable holds no value and
            // latestViewModel is kept.
            if (createdViewModel != null) {
                latestViewModel = newViewModel
                newViewModel.onNext(createdViewModel)

                waitingForRecommendations = true
                // The callback writes to the subject captured here, even if a later call has since
                // replaced latestViewModel.
                fetchRecommendations(createdViewModel.composition.members).subscribe { recommendations, error ->
                    waitingForRecommendations = false

                    // The library-only instance stays current unless at least one member got a
                    // nonempty recommendation list.
                    if (hasRecommendations(recommendations)) {
                        val recomendationsViewModel = CompositionViewModel.fromLibrary(
                            bookLibrary,
                            createdViewModel.composition,
                            recommendations,
                            isPodcastItemEnabled,
                            addHeaderItem
                        )
                        newViewModel.onNext(recomendationsViewModel)
                    } else if (error is CompositionRecommendationsFetch.NoRequestsException) {
                        Log.debug { "no recommendations requests" }
                    } else if (error != null) {
                        Log.warn(error)
                    }
                }
            }

            return CurrentValueObservable(newViewModel)
        } else {
            // But if we are already in a state where we wait for
            // recommendations, and it hasn't changed meaningfully,
            // don't update the view model wrapped by the current live
            // updating observable.
            return CurrentValueObservable(existingViewModel)
        }
    }

    private fun fetchRecommendations(
        members: List<CompositionMember>
    ): Single<Map<CompositionMember, RecommendationsResult>> {
        // With no fetch provided, an empty map is used, which hasRecommendations reports as none.
        return recommendationsFetch.getSingle().flatMap { value ->
            value.value?.fetchRecommendations(members) ?: Single.just<Map<CompositionMember, RecommendationsResult>>(emptyMap())
        }
    }

    /**
     * recommendations is null when the Single failed.
     */
    private fun hasRecommendations(recommendations: Map<CompositionMember, RecommendationsResult>?): Boolean {
        if (recommendations == null || recommendations.isEmpty()) {
            return false
        }

        for (recommendationsResult in recommendations.values) {
            if (recommendationsResult.recommendations.isNotEmpty()) {
                return true
            }
        }

        return false
    }
}
