package fi.hs.android.search

import fi.hs.android.recyclerviewsegment.BindingDelegate
import fi.hs.android.recyclerviewsegment.Segment
import fi.hs.android.search.databinding.SearchDataItemBinding

import info.ljungqvist.yaol.Observable

private val searchDataItemDelegate =
    BindingDelegate.create<SearchDataDelegateData, SearchDataItemBinding>(SearchDataItemBinding::inflate) { binding, data ->
        binding.setData(data)
    }

/**
 * The rows under the search field: topic tags, history or suggestions, each of which runs a
 * search for its text when tapped. The other modes show no rows.
 */
fun searchDataSegment(
    viewModel: SearchFragment.ViewModel,
    observable: Observable<out SearchData>,
    listener: (String) -> Unit
): Segment<SearchData> = object : Segment<SearchData>() {
    override val observable: Observable<SearchData> = observable.map { it }

    override val update: SegmentTransaction.(SearchData) -> Unit = { data ->
        when (data) {
            is SearchData.DefaultSearch -> data.tags
            is SearchData.History -> data.queries
            is SearchData.Autocomplete -> data.suggestions
            is SearchData.Tag, SearchData.InProgress, SearchData.NoResults, SearchData.None -> emptyList()
        }.forEach { text -> add(searchDataItemDelegate, SearchDataDelegateData(viewModel, listener, text)) }
    }
}
