/*
 * Holds one filter picker row's binding; the holder's itemView is that binding's root.
 */
package fi.selbenix.booklibraryui.controllers

import androidx.recyclerview.widget.RecyclerView
import fi.selbenix.booklibraryui.databinding.BooklibraryuiMediaFilterPickerItemBinding

internal class FilterItemViewHolder(val binding: BooklibraryuiMediaFilterPickerItemBinding) : RecyclerView.ViewHolder(binding.root)
