/*
 * Builds the related-content rows on a book detail screen. populateRelatedContent asks the shared
 * related-items processor for a view model, then populateViews inflates one titled horizontal book
 * list per item into the given container. Taps on any book are re-emitted through bookSelected.
 * All subscriptions go into one disposable bag, which onDestroyView clears.
 */
package fi.selbenix.booklibraryui

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager

import fi.selbenix.booklibraryui.adapters.BookListAdapter
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailRelatedListBinding
import fi.selbenix.booklibraryui.library.LibraryEntry
import fi.selbenix.booklibraryui.metadata.Related
import fi.selbenix.common.Guid
import fi.selbenix.common.rx.subscribeBy
import fi.selbenix.rxjava.Observable
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.disposables.CompositeDisposable
import fi.selbenix.rxjava.subjects.PublishSubject

class RelatedItemsHelper {
    /**
     * Every row adapter built by populateViews pushes into this one subject, so a single
     * subscriber to bookSelected hears taps from all rows.
     */
    private val bookSelectedPublisher: PublishSubject<LibraryEntry> = PublishSubject.create()
    val bookSelected: Observable<LibraryEntry>
        get() = bookSelectedPublisher
    private val disposeBag = CompositeDisposable()
    private val relatedItemsProcessor = Provider.relatedItemsProcessor
    /**
     * Remembers the last rendered model so that an equal result does not rebuild views. It is
     * reset whenever the container is cleared.
     */
    private var lastViewModel: RelatedViewModel? = null

    fun populateRelatedContent(
        container: ViewGroup,
        bookGuid: Guid,
        related: Related?,
        updateRecommendations: Boolean
    ) {
        // For example, updateRecommendations = true asks the processor for NETWORK data, and false
        // asks for DISK.
        val recommendationsSource = if (updateRecommendations) {
            RecommendationsSource.NETWORK
        } else {
            RecommendationsSource.DISK
        }

        // Each call adds a new subscription without disposing earlier ones, which stay in the bag
        // until onDestroyView.
        disposeBag.add(
            relatedItemsProcessor.single
                .flatMap {
                    // An empty Optional becomes an error, so a missing processor ends in the same
                    // clearing path as a failed process call.
                    it.value?.process(bookGuid, related, recommendationsSource)
                        ?: Single.error(Exception("Related items processor not set"))
                }
                .subscribeBy(
                    {
                        // On error the old rows are removed and the cache is forgotten, so the
                        // next successful result always rebuilds.
                        container.removeAllViews()
                        lastViewModel = null
                    },
                    {
                        // Skip rebuilding the views when the content has not changed
                        if (it == lastViewModel) {
                            return@subscribeBy
                        }
                        // The comparison uses ==, so skipping depends on RelatedViewModel's
                        // equals.
                        lastViewModel = it
                        populateViews(container, it)
                    }
                )
        )
    }

    @SuppressLint("InflateParams")
    private fun populateViews(container: ViewGroup, viewModel: RelatedViewModel) {
        // Views are cleared before the null checks, so an early return still leaves the container
        // empty.
        container.removeAllViews()

        val context = container.context ?: return
        val res = context.resources ?: return
        val inflater = LayoutInflater.from(context)
        viewModel.items.forEach {
            // With a null parent the layout params are not taken from the container. That is why
            // InflateParams is suppressed.
            val viewBinding = BooklibraryuiDetailRelatedListBinding.inflate(inflater, null, false)
            viewBinding.booklibraryuiDetailRelatedItemTitle.text = it.displayName
            // A new width calculator, adapter and layout manager are built for every row, since
            // one RecyclerView cannot share a LayoutManager with another.
            val listItemWidthCalculator = BookListItemWidthCalculator(container, BookListAdapter.ListType.HORIZONTAL)
            val adapter = BookListAdapter(
                layoutInflater = inflater,
                itemWidthCalculator = listItemWidthCalculator,
                listType = BookCoverOverlayProvider.Type.FEATURED_BOOK_LIST_ITEM,
                shouldCalculateMaxHeightForUnifiedCoverContainerHeight = res.getBoolean(R.bool.booklibraryui_use_horizontal_book_list_unified_cover_container_height)
            ) {
                // This lambda's it is the tapped entry, not the outer item.
                bookSelectedPublisher.onNext(it)
            }
            adapter.setBooks(it.books)
            viewBinding.booklibraryuiDetailRelatedItemBookList.adapter = adapter
            val layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            viewBinding.booklibraryuiDetailRelatedItemBookList.layoutManager = layoutManager
            container.addView(viewBinding.root)
        }

        // Visibility is only ever set to VISIBLE here, never hidden, when no rows were added.
        if (container.childCount > 0) {
            container.visibility = View.VISIBLE
        }
    }

    fun onDestroyView() {
        lastViewModel = null
        // clear() disposes the current subscriptions but keeps the bag usable, so
        // populateRelatedContent can run again after the view is recreated.
        disposeBag.clear()
    }
}
