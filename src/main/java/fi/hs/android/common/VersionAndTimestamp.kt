package fi.hs.android.common

import android.content.Context
import com.fenravo.android.extensions.getAppVersionCode
import com.fenravo.android.time.Timestamp

data class VersionAndTimestamp(val version: Long, val timestamp: Timestamp.AbsoluteTime) {
	companion object {
        /**
         * The version code is widened to Long so it fits the long-valued audit preferences.
         */
        fun current(context: Context) = VersionAndTimestamp(
                context.getAppVersionCode().toLong(),
                Timestamp.AbsoluteTime.now()
        )
    }
}
