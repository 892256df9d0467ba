/*
 * Wraps the analytics library's ContentView view-event types as an enum; appear maps a visibility
 * flag, so true gives Appear and false gives Disappear.
 */
package fi.hs.android.common.api.analytics

import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView

enum class EventType(val type: ContentView.ViewEventType) {
    Click(ContentView.ViewEventType.Click),
    Appear(ContentView.ViewEventType.Appear),
    Disappear(ContentView.ViewEventType.Disappear);

    companion object {
        fun appear(isAppearing: Boolean): EventType {
            return if (isAppearing) {
                Appear
            } else {
                Disappear
            }
        }
    }
}
