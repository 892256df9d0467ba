/*
 * Gson maps the lowercase JSON strings to these constants, and @Keep keeps them through code
 * shrinking.
 */
package fi.pridarel.core.dealer2.data

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
enum class ActionType {
    @SerializedName("checkout") CHECKOUT,
    @SerializedName("login") LOGIN,
    @SerializedName("cancel") CANCEL
}
