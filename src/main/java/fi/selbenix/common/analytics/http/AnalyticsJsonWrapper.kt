package fi.selbenix.common.analytics.http

import com.google.gson.Gson

/**
 * A context value for the event templates: written into a template it renders as JSON (strings
 * quoted and escaped), so templates can build JSON bodies from any value.
 */
class AnalyticsJsonWrapper(private val value: Any) {
    override fun toString(): String = gson.toJson(value)

    internal companion object {
        val gson = Gson()
    }
}

/** A list value: iterable in templates section by section, each item wrapped. */
class AnalyticsJsonWrapperArray(private val values: Iterable<*>) : Iterable<Any?> {
    override fun iterator(): Iterator<Any?> = values.map { it?.let { v -> AnalyticsJsonWrapper(v) } }.iterator()

    override fun toString(): String = AnalyticsJsonWrapper.gson.toJson(values)
}
