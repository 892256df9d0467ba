/*
 * Holds analytics metadata made of a type, two optional positions and a personalized flag,
 * implementing PeAnalyticsMetadata. Equality and hashing cover all four fields.
 */
package fi.hs.android.database.boa

import com.squareup.moshi.JsonClass
import fi.hs.android.common.api.model.PeAnalyticsMetadata

@JsonClass(generateAdapter = true)
public class PeAnalyticsMetadataModel(
    override val type: String,
    override val position: Int?,
    override val positionInGroup: Int?,
    override val personalized: Boolean
) : PeAnalyticsMetadata {
    override fun toString(): String = "PeAnalyticsMetadataModel(type=$type, position=$position, " +
            "positionInGroup=$positionInGroup, personalized=$personalized)"

    override fun hashCode(): Int {
        var _hash = 0
        _hash = 31 * _hash + type.hashCode()
        // Null positions hash as 0 through Kotlin's nullable hashCode, so null and 0 give the same
        // hash, although equals still tells them apart.
        _hash = 31 * _hash + position.hashCode()
        _hash = 31 * _hash + positionInGroup.hashCode()
        // The flag adds 1 when true and 0 when false; if the earlier steps left the hash at 0,
        // true gives 1 and false gives 0.
        _hash = 31 * _hash + if (personalized) 1 else 0
        return _hash
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PeAnalyticsMetadataModel) return false
        if (type != other.type) return false
        if (position != other.position) return false
        if (positionInGroup != other.positionInGroup) return false
        if (personalized != other.personalized) return false
        return true
    }
}
