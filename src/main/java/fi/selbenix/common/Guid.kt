/*
 * Wraps a validated, normalized string as a value type that can travel in a Parcel. newGuid
 * rejects empty or overlong input, then decomposes and lowercases it, so equality and hashing
 * compare only the normalized form. The uuid property parses that string on each read instead of
 * storing a UUID. Parceling writes the stored string, and CREATOR rebuilds it through the private
 * constructor without validating or normalizing it again.
 */
package fi.selbenix.common

import android.os.Parcel
import android.os.Parcelable
import java.text.Normalizer
import java.util.Locale
import java.util.UUID

class Guid
private constructor(private val string: String) : Parcelable {

    val uuid: UUID?
        get() = tryCatch {
            // The string is parsed afresh on every access, so a non-UUID guid stays usable for
            // equality and only this view of it is affected.
            UUID.fromString(string)
        }

    override fun toString(): String {
        return string
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }

        if (other !is Guid) {
            return false
        }

        // Both strings were normalized on creation, so differences in case or composed form are
        // already gone here.
        if (this.string != other.string) {
            return false
        }

        return true
    }

    override fun hashCode(): Int {
        return string.hashCode()
    }

    // *****************************************************
    // Parcelable Implementation
    // *****************************************************

    override fun describeContents(): Int {
        // No flags are reported because only a plain string is written.
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(string)
    }

    companion object {
        // *****************************************************
        // New Guid Creation
        // *****************************************************

        @JvmStatic
        fun newGuid(string: String): Guid? {
            if (!isValidGuidString(string)) {
                return null
            }

            // NFKD, then lowercasing with Locale.ROOT, keeps results independent of device locale.
            // Example: "ABC-1" and "abc-1" give equal guids.
            return Guid(normalizedString(string))
        }

        // *****************************************************
        // String Validation
        // *****************************************************

        private fun isValidGuidString(string: String?): Boolean {
            // The limit applies before normalization, so a 999-character input passes even if NFKD
            // later lengthens it.
            return string != null && string.isNotEmpty() && string.length < 1000
        }

        private fun normalizedString(string: String): String {
            // Decompose the string, then lowercase it.
            val decomposedString = Normalizer.normalize(string, Normalizer.Form.NFKD)

            return decomposedString.lowercase(Locale.ROOT)
        }

        // *****************************************************
        // Parcelable Implementation
        // *****************************************************

        @JvmField
        val CREATOR: Parcelable.Creator<Guid> = object : Parcelable.Creator<Guid> {
            override fun createFromParcel(parcel: Parcel): Guid {
                // Reads the single string written by writeToParcel, so the two must stay in the
                // same order.
                return Guid(parcel.readString())
            }

            override fun newArray(size: Int): Array<Guid?> {
                return arrayOfNulls(size)
            }
        }
    }
}
