package fi.hs.android.recyclerviewsegment

/**
 * Marker interface for types that must override [Any.hashCode].
 */
interface HashCode {
    /**
     * Redeclared without a body so hashing is part of this type's contract.
     */
    override fun hashCode(): Int
}
