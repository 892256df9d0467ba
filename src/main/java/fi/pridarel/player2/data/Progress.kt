/*
 * Holds a playback position: current and max as Longs plus a live flag. Equality compares all
 * three, and the hash combines them with multiplier 31.
 */
package fi.pridarel.player2.data

class Progress(val current: Long, val max: Long, val live: Boolean) {
    override fun toString(): String {
        return "Progress($current, $max, $live)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Progress) return false
        if (current != other.current) return false
        if (max != other.max) return false
        return live == other.live
    }

    override fun hashCode(): Int {
        var result = current.hashCode()
        result = 31 * result + max.hashCode()
        // The live flag adds 1 or 0. For example, current 0, max 0 and live true give
        // 31*(31*0+0)+1 = 1.
        result = 31 * result + (if (live) 1 else 0)
        return result
    }
}
