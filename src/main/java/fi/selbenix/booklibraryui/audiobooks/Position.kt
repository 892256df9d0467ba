/*
 * Holds a playback position as a file index, an offset within that file and a progress value, and
 * makes it Parcelable so it can pass through Android parcels. writeToParcel and CREATOR must write
 * and read the three fields in the same order, int then long then double, or they will decode the
 * wrong values.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.os.Parcel
import android.os.Parcelable

data class Position(val fileIndex: Int, val positionInFile: Long, val progress: Double) : Parcelable {
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Position> = object : Parcelable.Creator<Position> {
            override fun createFromParcel(parcel: Parcel): Position {
                return Position(
                    parcel.readInt(),
                    parcel.readLong(),
                    parcel.readDouble(),
                )
            }

            override fun newArray(size: Int): Array<Position?> {
                return arrayOfNulls(size)
            }
        }
        /**
         * The start of the first file, with zero progress.
         */
        val beginning = Position(fileIndex = 0, positionInFile = 0, progress = 0.0)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeInt(fileIndex)
        out.writeLong(positionInFile)
        out.writeDouble(progress)
    }

}
