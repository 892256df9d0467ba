/*
 * Models a subscription plan read from JSON through Gson, with nested price intervals, terms text
 * and enums whose constants map to lowercase wire strings. A plan lists other Plan objects in
 * requiredPlans, so the structure can nest. Keep stops shrinking from renaming the classes and
 * fields that reflection-based deserialization relies on.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class Plan(
    val active: Boolean,
    val description: String,
    val addressRequired: Boolean,
    val bullets: List<String>?,
    val intervals: List<Interval>,
    val invoiceLineItemName: String,
    val logo: String?,
    val name: String,
    val note: Note,
    val planId: String,
    val previewAvailable: Boolean,
    val promotion: String,
    val productId: String,
    val requiredPlans: List<Plan>,
    val status: PlanStatus?,
    val summary: String?,
    val trialAvailable: Boolean,
    val type: PlanType?,
    val weight: Int,
    val terms: Terms?
) {
    /**
     * Both texts are nullable, and terms itself may be null on a plan.
     */
    @Keep
    data class Terms(val primary: String?, val secondary: String?)

    /**
     * One price option for the plan; a missing or unrecognised priceType string leaves the field
     * null.
     */
    @Keep
    data class Interval(
        val amount: Int,
        val priceId: String,
        val unit: IntervalUnit,
        val length: Int,
        val text: String,
        val priceType: PriceType?
    ) {

        /**
         * Each constant matches a lowercase JSON string, so "month" reads as MONTH.
         */
        @Keep
        enum class IntervalUnit {
            @SerializedName("day")
            DAY,
            @SerializedName("week")
            WEEK,
            @SerializedName("month")
            MONTH,
            @SerializedName("year")
            YEAR,
            @SerializedName("until")
            UNTIL
        }
    }

    /**
     * Status that tells whether the user is subscribed to the plan right now.
     */
    @Keep
    enum class PlanStatus {
        /**
         * Plan is not active (not valid anymore).
         */
        @SerializedName("inactive")
        INACTIVE,

        /**
         * Plan is active (valid).
         */
        @SerializedName("active")
        ACTIVE,

        /**
         * Plan currently is trial (free)
         */
        @SerializedName("trialing")
        TRIALING,

        /**
         * Plan is about to be expired.
         */
        @SerializedName("expiring")
        EXPIRING,

        @SerializedName("expiring_unavailable")
        EXPIRING_UNAVAILABLE
    }

    /**
     * Plan.type is nullable, so callers must handle null as well as the explicit UNKNOWN constant.
     */
    @Keep
    enum class PlanType {
        @SerializedName("base")
        BASE,
        @SerializedName("addon")
        ADDON,
        @SerializedName("benefit")
        BENEFIT,
        @SerializedName("feature")
        FEATURE,
        @SerializedName("event")
        EVENT,
        @SerializedName("unknown")
        UNKNOWN
    }
}
