package fi.hs.android.remoteconfig

/**
 * Evaluates one clause of a condition expression that matches regex as a whole; the function gets
 * the regex's groups, e.g. ["brand", "exactlyMatches", "hs"] for
 * "app.userProperty['brand'].exactlyMatches(['hs'])".
 */
internal class Evaluator(
    private val regex: Regex,
    private val evaluation: (List<String>) -> Boolean
) {
    /**
     * Null when this evaluator does not accept the clause, else whether the clause holds.
     */
    fun evaluate(condition: String): Boolean? =
        regex.matchEntire(condition)?.let { evaluation(it.groupValues.drop(1)) }
}
