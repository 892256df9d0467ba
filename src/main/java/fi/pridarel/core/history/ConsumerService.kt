/*
 * Lists the consumer services; asQueryParameter lowercases the constant name, which matches its
 * serialized JSON name.
 */
package fi.pridarel.core.history

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.util.Locale

@Keep
enum class ConsumerService {
    @SerializedName("ruutu") RUUTU,
    @SerializedName("supla") SUPLA;

    fun asQueryParameter(): String = name.lowercase(Locale.ROOT)
}
