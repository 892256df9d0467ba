/*
 * Maps the four JSON alignment names to a horizontal side and an Android justification mode.
 * Justified text reports a centered side and gets inter-word justification only from API 26
 * onward.
 */
package fi.selbenix.common.appconfig.n3k

import android.os.Build
import android.text.Layout
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
internal enum class TextAlignment {
    @SerializedName("left")
    LEFT,

    @SerializedName("center")
    CENTER,

    @SerializedName("right")
    RIGHT,

    @SerializedName("justified")
    JUSTIFIED;

    val side: TextSide
        get() = when (this) {
            LEFT -> TextSide.LEFT
            CENTER -> TextSide.CENTER
            RIGHT -> TextSide.RIGHT
            // Justified text has no side of its own, so it reports CENTER.
            JUSTIFIED -> TextSide.CENTER
        }

    val justificationMode: Int
        get() = when {
            // Justification modes exist only from API 26, so older versions get NONE even for
            // JUSTIFIED.
            Build.VERSION.SDK_INT < Build.VERSION_CODES.O -> Layout.JUSTIFICATION_MODE_NONE
            this == JUSTIFIED -> Layout.JUSTIFICATION_MODE_INTER_WORD
            else -> Layout.JUSTIFICATION_MODE_NONE
        }
}
