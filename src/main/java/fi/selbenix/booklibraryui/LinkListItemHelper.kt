/*
 * Binds one category link row in a RecyclerView: its title, font, colour, dividers, click feedback
 * and an optional icon. The constructor resolves the font and the divider margin once, and
 * updateView is then called for each bind to set every visual property of the row. Each property
 * is set on every call, because a recycled row would otherwise keep the state from its previous
 * item. updateView ends by calling setIcon, which asks the optional icon provider for a drawable.
 */
package fi.selbenix.booklibraryui

import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding

/**
 * One helper can bind many rows, so the font and margin resolved in its properties are reused
 * across all of them.
 */
@Suppress("LongParameterList")
class LinkListItemHelper(
    context: Context,
    private val categoryListIconProvider: CategoryListIconProvider?
) {

    /**
     * If loading the bundled font throws, the row falls back to the platform default typeface
     * instead of failing the bind.
     */
    private val itemFont: Typeface? = try {
        ResourcesCompat.getFont(context, R.font.booklibraryui_category_list_item)
    } catch (ignored: Exception) {
        Typeface.DEFAULT
    }

    private val topDividerMargin =
        context.resources.getDimensionPixelSize(R.dimen.booklibraryui_detail_divider_top_margin)

    fun updateView(
        context: Context,
        binding: BooklibraryuiCategoryListItemBinding,
        showTopDivider: Boolean,
        addMarginForTopDivider: Boolean,
        showBottomDivider: Boolean,
        showGenericIconIfIdentifierIsNull: Boolean,
        linkTitle: String,
        linkIconIdentifier: String?,
        onClickListener: (linkTitle: String) -> Unit
    ) {
        // The cast requires the row's root to be laid out by a RecyclerView; any other parent type
        // throws ClassCastException here.
        val params = binding.root.layoutParams as RecyclerView.LayoutParams
        // Each branch writes topMargin explicitly so a margin from a previous item cannot leak in.
        // For example, showTopDivider true with addMarginForTopDivider false gives a visible
        // divider with margin 0.
        if (showTopDivider) {
            binding.booklibraryuiCategoryListItemTopDivider.visibility = View.VISIBLE
            if (addMarginForTopDivider) {
                params.topMargin = topDividerMargin
            } else {
                params.topMargin = 0
            }
        } else {
            binding.booklibraryuiCategoryListItemTopDivider.visibility = View.GONE
            params.topMargin = 0
        }

        binding.categoryListItem.text = linkTitle
        binding.categoryListItem.setTextColor(
            ResourcesCompat.getColor(
                context.resources,
                R.color.booklibraryuiCategoryListItemColor,
                null
            )
        )
        binding.categoryListItem.typeface = itemFont

        binding.categoryListItemArrow.visibility = View.VISIBLE

        binding.root.isClickable = true
        binding.root.isFocusable = true
        val outValue = TypedValue()
        // Resolves the theme's selectable-item background with reference resolution enabled, so
        // resourceId holds the drawable that gives the row its press feedback.
        context.theme.resolveAttribute(
            android.R.attr.selectableItemBackground,
            outValue,
            true
        )
        binding.root.setBackgroundResource(outValue.resourceId)
        // The listener is replaced on every bind and captures this bind's linkTitle, so a recycled
        // row reports its current title.
        binding.root.setOnClickListener {
            onClickListener(linkTitle)
        }

        // The bottom divider uses INVISIBLE rather than GONE, so it keeps its layout space and the
        // row height does not change.
        if (showBottomDivider) {
            binding.booklibraryuiCategoryListItemDivider.visibility = View.VISIBLE
        } else {
            binding.booklibraryuiCategoryListItemDivider.visibility = View.INVISIBLE
        }
        setIcon(binding, showGenericIconIfIdentifierIsNull, linkIconIdentifier)
    }

    private fun hideIcon(binding: BooklibraryuiCategoryListItemBinding) {
        binding.booklibraryuiCategoryListItemIcon.visibility = View.GONE
    }

    /**
     * Without a provider the icon is always hidden. With a provider, a non-null identifier shows
     * that icon. A null identifier asks the provider for null when the generic flag is set, and
     * otherwise hides the icon.
     */
    private fun setIcon(
        binding: BooklibraryuiCategoryListItemBinding,
        showGenericIconIfIdentifierIsNull: Boolean,
        linkIconIdentifier: String?
    ) {
        val provider = categoryListIconProvider

        if (provider == null) {
            hideIcon(binding)
            return
        }

        // Show generic icon if requested and identifier is null OR if identifier is provided
        if ((linkIconIdentifier == null && showGenericIconIfIdentifierIsNull) || linkIconIdentifier != null) {
            binding.booklibraryuiCategoryListItemIcon.visibility = View.VISIBLE
            binding.booklibraryuiCategoryListItemIcon.setImageResource(
                provider.iconForCategory(linkIconIdentifier)
            )
        } else {
            hideIcon(binding)
        }
    }
}
