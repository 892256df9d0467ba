/*
 * Holds the view binding of one add-to-playlist row, whose root view becomes the RecyclerView item
 * view.
 */
package fi.selbenix.booklibraryui.fragments

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiAddToPlaylistItemBinding

internal class AddToPlaylistViewHolder(val binding: BooklibraryuiAddToPlaylistItemBinding) : RecyclerView.ViewHolder(binding.root)
