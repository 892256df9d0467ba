/*
 * Shows each filter as a row with icon, title and item count, and highlights the current
 * selection. setFilters replaces the whole list and redraws every row; until it is called the
 * adapter reports zero items. Clicking a row passes that row's filter to the callback given at
 * construction.
 */
package fi.selbenix.booklibraryui.controllers

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBinding

internal class FilterSelectorListAdapter(
    private val layoutInflater: LayoutInflater,
    private val onClickListener: (Filter) -> Unit
) : RecyclerView.Adapter<FilterItemViewHolder>() {
    private var filters: List<Pair<Filter, Int>>? = null
    private var currentSelection: Filter? = null

    fun setFilters(
        filters: List<Pair<Filter, Int>>,
        currentSelection: Filter
    ) {
        this.filters = filters
        this.currentSelection = currentSelection
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FilterItemViewHolder {
        val binding = BooklibraryuiMediaFilterPickerItemBinding.inflate(layoutInflater, parent, false)
        return FilterItemViewHolder(binding)
    }

    override fun onBindViewHolder(holder: FilterItemViewHolder, position: Int) {
        // Only the first row shows the top divider. It is set before the null check, so a recycled
        // holder never keeps a stale divider state.
        if (position == 0) {
            holder.binding.booklibraryuiFilterItemTopDivider.setVisibility(View.VISIBLE)
        } else {
            holder.binding.booklibraryuiFilterItemTopDivider.setVisibility(View.GONE)
        }
        val pair = filters?.get(position) ?: return
        holder.binding.booklibraryuiFilterItemIcon.setImageResource(pair.first.imageResourceId)
        holder.binding.booklibraryuiFilterItem.setText(pair.first.titleResourceId)
        // Both branches set a colour because holders are recycled, and a highlight left from an
        // earlier position would otherwise remain.
        val resources = holder.binding.root.resources ?: return
        if (pair.first == currentSelection) {
            holder.binding.root.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.booklibraryuiFilterListItemBackgroundSelected, null))
        } else {
            holder.binding.root.setBackgroundColor(ResourcesCompat.getColor(resources, R.color.booklibraryuiFilterListItemBackground, null))
        }
        holder.binding.booklibraryuiFilterItemCount.visibility = View.VISIBLE
        holder.binding.booklibraryuiFilterItemCount.text = pair.second.toString()
        // The click listener captures this row's filter at bind time, and rebinding the holder
        // replaces it.
        holder.binding.root.setOnClickListener { onClickListener(pair.first) }
    }

    override fun getItemCount(): Int {
        return filters?.size ?: 0
    }
}
