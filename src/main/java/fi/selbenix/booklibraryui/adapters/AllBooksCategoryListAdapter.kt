/*
 * Shows a list of categories in a RecyclerView, with an optional title row at position 0 that a
 * boolean resource switches on. setCategories swaps in a new list and refreshes every row.
 * onBindViewHolder either styles the title row itself or maps the row position to a category
 * index, works out the dividers and passes the rest to LinkListItemHelper. The title and category
 * rows use the same item layout and view holder, and only getItemViewType tells them apart.
 */
package fi.selbenix.booklibraryui.adapters

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.CategoryDescription
import fi.selbenix.booklibraryui.CategoryListIconProvider
import fi.selbenix.booklibraryui.LinkListItemHelper
import fi.selbenix.booklibraryui.R
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding

class AllBooksCategoryListAdapter(
    private val layoutInflater: LayoutInflater,
    categoryListIconProvider: CategoryListIconProvider?,
    private val onClickListener: (String) -> Unit
) : RecyclerView.Adapter<CategoryListItemViewHolder>() {
    enum class Type {
        HEADER,
        ITEM,
    }

    private var categories: List<CategoryDescription>? = null
    /**
     * Holds the title row's typeface, loaded once in init and reused for every bind.
     */
    private val titleFont: Typeface?
    private val showCategoryListTitle: Boolean =
        layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_category_list_title)

    private val showTopDivider: Boolean =
        layoutInflater.context.resources.getBoolean(R.bool.booklibraryui_show_category_list_top_divider)

    private val linkListItemHelper: LinkListItemHelper

    init {
        // If loading the font throws, the title falls back to Typeface.DEFAULT instead of failing
        // adapter construction.
        titleFont = try {
            ResourcesCompat.getFont(layoutInflater.context, R.font.booklibraryui_category_list_title)
        } catch (e: Exception) {
            Typeface.DEFAULT
        }

        val context = layoutInflater.context
        linkListItemHelper = LinkListItemHelper(context, categoryListIconProvider)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CategoryListItemViewHolder {
        val binding = BooklibraryuiCategoryListItemBinding.inflate(layoutInflater, parent, false)
        return CategoryListItemViewHolder(binding)
    }

    fun setCategories(categories: List<CategoryDescription>?) {
        this.categories = categories
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(holder: CategoryListItemViewHolder, position: Int) {
        val context = layoutInflater.context
        val binding = holder.binding

        // The title row uses the item layout but acts as plain text: it has no arrow, no click or
        // focus, no click listener and no background, and its divider is hidden but still takes up
        // space.
        if (position == 0 && showCategoryListTitle) {
            binding.categoryListItem.text = context.getString(R.string.booklibraryui_categories)
            binding.categoryListItem.setTextColor(context.resources.getColor(R.color.booklibraryuiColorPrimaryDark))
            binding.categoryListItem.typeface = titleFont
            binding.categoryListItemArrow.visibility = View.GONE
            binding.root.isClickable = false
            binding.root.isFocusable = false
            binding.root.setOnClickListener(null)
            binding.root.background = null
            binding.booklibraryuiCategoryListItemDivider.visibility = View.INVISIBLE
        } else {
            // When the title row is shown, it occupies position 0 and shifts the categories by one
            val offset = if (showCategoryListTitle) 1 else 0
            // Turns the row position into a category index, so with the title shown, row 3 binds
            // category 2; with no title, row 3 binds category 3.
            val correctedPosition = if (offset == 1 && position != 0) {
                position - 1
            } else {
                position
            }

            // Only the first category row gets a top divider: row 1 when the title is shown, row 0
            // when it is not.
            val shouldShowTopDivider = showTopDivider && position == offset
            // Every category except the last gets a bottom divider, and a null list counts as "not
            // last".
            val shouldShowBottomDivider = categories?.let {
                correctedPosition != it.size - 1
            } ?: true

            // getItemCount keeps positions within the list, so the index here stays in range while
            // categories is non-null.
            val category = categories?.get(correctedPosition)

            val categoryName = category?.title ?: ""

            linkListItemHelper.updateView(
                context,
                binding,
                shouldShowTopDivider,
                false,
                shouldShowBottomDivider,
                true,
                categoryName,
                category?.iconIdentifier,
                onClickListener
            )
        }
    }

    override fun getItemCount(): Int {
        val itemCount = categories?.size ?: 0
        val offset = if (showCategoryListTitle) 1 else 0
        // An empty or null list gives zero rows, so the title never shows on its own; four
        // categories with the title give five rows.
        return if (itemCount > 0) itemCount + offset else 0
    }

    override fun getItemViewType(position: Int): Int {
        // Only position 0 is a header, and only when the title is enabled; type values are enum
        // ordinals.
        return if (position == 0 && showCategoryListTitle) Type.HEADER.ordinal else Type.ITEM.ordinal
    }
}
