package fi.selbenix.common.analytics

/** An analytics event: its name and attributes (strings and numbers). */
class Event private constructor(val name: String) {
    val attributes: MutableMap<String, Any?> = LinkedHashMap()

    fun setAttribute(key: String, value: Any?) {
        attributes[key] = value
    }

    override fun toString(): String = "Event($name, $attributes)"

    companion object {
        @JvmStatic
        fun create(name: String): Event = Event(name)
    }
}

/** Receives the library's analytics events. */
interface LibraryEventLogger {
    fun onEvent(event: Event)
}
