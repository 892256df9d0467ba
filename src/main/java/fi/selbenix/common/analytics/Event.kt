package fi.selbenix.common.analytics

/** An analytics event: its name and string attributes. */
class Event private constructor(val name: String) {
    val attributes: MutableMap<String, String?> = LinkedHashMap()

    fun setAttribute(key: String, value: String?) {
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
