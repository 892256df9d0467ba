/*
 * Pairs an identifier with its type, mapped by Gson from snake_case JSON keys.
 */
package fi.selbenix.booklibraryui.feed

import com.google.gson.annotations.SerializedName

data class ExternalId(@SerializedName("identifier_type") val identifierType: String,
                      @SerializedName("identifier") val identifier: String)
