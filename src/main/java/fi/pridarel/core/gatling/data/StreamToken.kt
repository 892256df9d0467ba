/*
 * Serializable stream URL with a validity flag, kept intact by @Keep.
 */
package fi.pridarel.core.gatling.data

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class StreamToken(val url: String, val isValid: Boolean) : Serializable
