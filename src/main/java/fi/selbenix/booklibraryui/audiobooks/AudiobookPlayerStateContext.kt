package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

/** Why the playback state changed, sent with the state in the session's extras ("statecontext"). */
enum class AudiobookPlayerStateContext : Parcelable {
    BOOK_DID_COMPLETE,
    BOOK_WILL_COMPLETE,
    TRACK_DID_CHANGE,
    TRACK_WILL_CHANGE;

    override fun describeContents() = 0

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(ordinal)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<AudiobookPlayerStateContext> {
            override fun createFromParcel(parcel: Parcel) = values()[parcel.readInt()]
            override fun newArray(size: Int) = arrayOfNulls<AudiobookPlayerStateContext>(size)
        }
    }
}
