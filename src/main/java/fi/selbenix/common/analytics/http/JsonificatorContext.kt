package fi.selbenix.common.analytics.http

import com.samskivert.mustache.Mustache

/**
 * Map view over sourceContext for Mustache. Lookups resolve dotted keys through nested maps and
 * return wrapped values. Nothing is put into the HashMap base, so entries, keys and values stay
 * empty.
 */
class JsonificatorContext(
    private val sourceContext: Map<String, Any?>
) : HashMap<String, Any?>() {
    /**
     * Evaluated once at construction, so later changes to sourceContext's size are not reflected.
     */
    override val size = sourceContext.size

    override val entries: MutableSet<MutableMap.MutableEntry<String, Any?>>
        get() = super.entries

    override val keys: MutableSet<String>
        get() = super.keys

    override val values: MutableCollection<Any?>
        get() = super.values

    override fun get(key: String): Any? {
        // first we check if were directly lucky to find it
        sourceContext.get(key)?.let {
            // A direct hit wins, so a literal key "a.b" shadows the nested path a, then b.
            return it.wrapValue()
        }

        // nope, it's not a direct value, let's check if its nested somewhere
        val keyParts = key.split(".")
        var result: Any? = null
        var level: Map<String, Any?>? = sourceContext
        // For example, "a.b" with a = {b: 1} descends into a and yields 1.
        keyParts.forEach { keyPart ->
            result = level?.get(keyPart)
            // descend into a nested map; any other value ends the walk, so a later part finds null
            level = result as? Map<String, Any?>
        }

        // Null when any part is missing or a part before the last is not a map.
        return result?.wrapValue()
    }

    override fun containsKey(key: String): Boolean {
        // we are using the same approach as above. first we check if it's a direct value
        if (sourceContext.containsKey(key)) return true

        // if not, we check if it's nested somewhere
        var level: Map<String, Any?> = sourceContext
        // Every part must exist, and every part before the last must be a map. The last part may
        // hold any value, including null.
        key.split(".").forEachIndexed { index, keyPart ->
            if (!level.containsKey(keyPart)) {
                return false
            }
            if (index != key.split(".").lastIndex) {
                val nextContext = level[keyPart]
                if (nextContext !is Map<*, *>) {
                    return false
                }
                level = nextContext as Map<String, Any?>
            }
        }
        return true
    }

    override fun getOrDefault(key: String, defaultValue: Any?): Any? {
        return super.getOrDefault(key, defaultValue)
    }

    override fun remove(key: String): Any? {
        return super.remove(key)
    }

    override fun remove(key: String, value: Any?): Boolean {
        return super.remove(key, value)
    }

    override fun containsValue(value: Any?): Boolean {
        // Checks only top-level values, not nested ones.
        return sourceContext.containsValue(value)
    }

    override fun isEmpty(): Boolean {
        return sourceContext.isEmpty()
    }

    private fun Any.wrapValue(): Any? {
        if (this is Mustache.Lambda) return this
        if (this is Boolean) return this
        if (this is Iterable<*>) return AnalyticsJsonWrapperArray(this)
        return AnalyticsJsonWrapper(this)
    }
}
