/*
 * Builds the analytics action text for open events.
 */
package fi.hs.android.common.api.analytics

object AnalyticsValues {
    object Action {
        fun getOpenAction(action: String?, label: String?): String {
            val resultAction = StringBuilder().append("open: $action")

            // A null or empty label adds nothing, so ("menu", null) gives "open: menu" and
            // ("menu", "x") gives "open: menu - x".
            if (!label.isNullOrEmpty()) {
                resultAction.append(" - $label")
            }

            return resultAction.toString()
        }
    }
}
