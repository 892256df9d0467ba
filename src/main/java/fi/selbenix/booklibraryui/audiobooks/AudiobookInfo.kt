/*
 * Carries an audiobook's title, author and music flag across Android Parcel boundaries.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

data class AudiobookInfo(val title: String, val author: String, val isMusic: Boolean) : Parcelable {
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudiobookInfo> {
            // Reads in the same order writeToParcel writes: two strings, then an int; a null
            // string throws.
            override fun createFromParcel(parcel: Parcel) =
                AudiobookInfo(
                    parcel.readString()!!,
                    parcel.readString()!!,
                    parcel.readInt() != 0
                )

            override fun newArray(size: Int) = arrayOfNulls<AudiobookInfo>(size)
        }
    }

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(title)
        parcel.writeString(author)
        // Stored as 1 or 0; any nonzero int reads back as true.
        parcel.writeInt(if (isMusic) 1 else 0)
    }
}
