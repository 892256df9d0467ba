@file:JvmName("HashCodeOfKt")

package fi.hs.android.recyclerviewsegment

/**
 * A [HashCode] whose hash is the given value's hash (0 for null), for classes that delegate
 * their hash to one of their values.
 */
fun hashCodeOf(value: Any?): HashCode = object : HashCode {
    override fun hashCode(): Int = value.hashCode()
}

@JvmName("hashCodeOfReceiver")
fun Any?.hashCodeOf(): HashCode = hashCodeOf(this)
