package fi.hs.android.remoteconfig

/**
 * Condition order matters: conditions added earlier win in getValue.
 */
interface ConditionProcessor {
    fun addCondition(name: String, expression: String)
    /**
     * Returns defaultValue when no given value names an applicable condition.
     */
    fun getValue(defaultValue: String, vararg conditionalValues: ConditionalValue): String
}
