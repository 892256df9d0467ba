package fi.selbenix.booklibraryui.adapters

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiBookListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCategoryListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiCompositionListItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailCoverHeaderBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiDetailMusicItemBinding
import fi.selbenix.booklibraryui.databinding.BooklibraryuiFeaturedLogoHeaderBinding

/** A book row of a book list. */
class BookLibraryListViewHolder(val binding: BooklibraryuiBookListItemBinding) : RecyclerView.ViewHolder(binding.root)

/** A category row of the all books list. */
class CategoryListItemViewHolder(val binding: BooklibraryuiCategoryListItemBinding) : RecyclerView.ViewHolder(binding.root)

/** The rows of a composition (featured, podcasts, music) list, by layout. */
sealed class CompositionListViewHolder(root: android.view.View) : RecyclerView.ViewHolder(root) {
    class Header(val binding: BooklibraryuiFeaturedLogoHeaderBinding) : CompositionListViewHolder(binding.root)
    class Item(val binding: BooklibraryuiCompositionListItemBinding) : CompositionListViewHolder(binding.root)
    class Link(val binding: BooklibraryuiCategoryListItemBinding) : CompositionListViewHolder(binding.root)
    class InlineBook(val binding: BooklibraryuiBookListItemBinding) : CompositionListViewHolder(binding.root)
}

/** The rows of a playlist: its header and its tracks. */
sealed class PlaylistViewHolder(root: android.view.View) : RecyclerView.ViewHolder(root) {
    class Header(val binding: BooklibraryuiDetailCoverHeaderBinding) : PlaylistViewHolder(binding.root)
    class Track(val binding: BooklibraryuiDetailMusicItemBinding) : PlaylistViewHolder(binding.root)
}
