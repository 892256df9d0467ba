/*
 * Describes an alert that Gson reads from JSON: a title, buttons with optional action URLs, and an
 * optional identifier, max version and modified date. The nag type is stored as the raw string and
 * mapped to NagType each time nagType is read, so a bad value never fails parsing.
 */
package fi.selbenix.common.appconfig

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.Log
import java.net.URL
import java.util.Date

data class AlertDescription(
    @SerializedName("title") val title: String,

    @SerializedName("buttons") val buttons: List<Button>,

    @SerializedName("identifier")
    val identifier: String?,

    @SerializedName("max_version")
    val maxVersion: Int?,

    @SerializedName("nag_type")
    private val _nagType: String,
    @SerializedName("modified")
    val modified: Date?,
) {
    val nagType: NagType
        get() = NagType.fromString(_nagType)

    data class Button(
        @SerializedName("title") val title: String,
        @SerializedName("actionURL") val actionUrl: URL?,
    )

    enum class NagType {
        ALWAYS,
        ALWAYS_QUIT,
        ONCE;

        companion object {
            /**
             * Matching is exact and case-sensitive, so "Always" or an empty string hits the else
             * branch, is logged, and becomes ONCE.
             */
            fun fromString(string: String): NagType = when (string) {
                "always" -> ALWAYS
                "always_quit" -> ALWAYS_QUIT
                "once" -> ONCE
                else -> run {
                    Log.warn { "unknown nag type: $string" }
                    ONCE
                }
            }
        }
    }
}
