/*
 * Decides which remote-config value applies by testing condition expressions against user
 * properties, app version, app id and the current time. An expression is split on && and each
 * trimmed part is offered to every regex Evaluator; a part holds only if some evaluator returns
 * true, and the expression holds only if every part does. addCondition keeps just the names whose
 * expression held, numbered in call order, and getValue returns the value tied to the
 * lowest-numbered kept name, or the default, so conditions must be added before values are read.
 */
package fi.hs.android.remoteconfig

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

interface ConditionProcessor {
    fun addCondition(name: String, expression: String)
    fun getValue(defaultValue: String, vararg conditionalValues: ConditionalValue): String
}

/**
 * E.g. app.userProperty['tier'].contains(['gold']) yields the groups tier, contains and gold.
 */
private val appUserPropertyStringRegex = Regex("""app\.userProperty\['(.*)'\]\.(.*)\(\['(.*)'\]\)""")
private val appUserPropertyNumberRegex = Regex("""app\.userProperty\['(.*)'\]\s+(.*)\s+(\d+)""")
private val deviceOsRegex = Regex("""device\.os\s+==\s+'(.*)'""")
private val appVersionRegex = Regex("""app\.version\.(.*)\(\['(.*)'\]\)""")
private val appRegex = Regex("""app\.id\s+==\s+'(.*)'""")
private val dateTimeRegex = Regex("""dateTime\s+(.*)\s+dateTime\('(.*)',\s+'(.*)'\)""")

internal fun conditionProcessor(
    userProperties: Map<String, String>,
    appVersion: String,
    googleAppId: String
): ConditionProcessor {
    return object : ConditionProcessor {

        val conditionPriorities = mutableMapOf<String, Int>()

        /**
         * Shared by every dateTime evaluation; evaluateDateTime resets its time zone before each
         * parse.
         */
        val dateTimeFormatter = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)

        val evaluators = sequenceOf(
            Evaluator(appUserPropertyStringRegex, { params ->
                evaluateAppUserPropertyString(userProperties, params[0], params[1], params[2])
            }),
            Evaluator(appUserPropertyNumberRegex, { params ->
                evaluateAppUserPropertyNumber(userProperties, params[0], params[1], params[2])
            }),
            Evaluator(deviceOsRegex, { params -> evaluateDeviceOs(params[0]) }),
            Evaluator(appVersionRegex, { params -> evaluateAppVersion(appVersion, params[0], params[1]) }),
            Evaluator(appRegex, { params -> evaluateApp(params[0], googleAppId) }),
            Evaluator(dateTimeRegex, { params ->
                evaluateDateTime(dateTimeFormatter, params[0], params[1], params[2])
            })
        )

        override fun addCondition(name: String, expression: String) {
            val conditionApplicable = evaluateCondition(evaluators, expression)
            if (conditionApplicable) {
                // The number is the count of names already kept, so the first kept name gets 0 and
                // the next 1; re-adding a kept name A after B gives A the current size, 2, moving
                // it behind B.
                conditionPriorities[name] = conditionPriorities.size
            }
        }

        // The earliest added matching condition takes precedence
        override fun getValue(defaultValue: String, vararg conditionalValues: ConditionalValue): String {
            val maybeValue = conditionalValues.filter {
                conditionPriorities.containsKey(it.conditionName)
            }.minByOrNull {
                // The filter above already keeps only names in the map, so this fallback is not
                // reached.
                conditionPriorities[it.conditionName] ?: 0
            }
            return maybeValue?.value ?: defaultValue
        }
    }
}

internal fun evaluateCondition(evaluators: Sequence<Evaluator>, expression: String): Boolean {
    // An empty or unrecognised part is false, which makes the whole expression false; e.g. with a
    // true and b matching no evaluator, "a && b" is false.
    return expression.split("&&")
        .map { it.trim() }
        .map { condition ->
            evaluators
                .mapNotNull { it.evaluate(condition) }
                .firstOrNull { it } ?: false
        }
        .all { it }
}

internal fun evaluateAppUserPropertyString(
    userProperties: Map<String, String>,
    propertyName: String,
    functionName: String,
    argument: String
): Boolean {
    return userProperties[propertyName]
        ?.let { stringFunction(functionName, it, argument) }
        ?: false
}

internal fun evaluateAppUserPropertyNumber(
    userProperties: Map<String, String>,
    propertyName: String,
    operator: String,
    expectedValue: String
): Boolean {
    // A missing or non-integer property gives false before the expected value is parsed; the
    // exception is thrown only when the property is an integer and the expected value is not.
    return userProperties[propertyName]?.toIntOrNull()?.let { number ->
        val expectedNumber = expectedValue.toIntOrNull() ?: throw RuntimeException("Invalid integer defined in condition")
        numberComparator(operator, number, expectedNumber)
    } ?: false
}

internal fun evaluateDeviceOs(deviceOs: String): Boolean {
    return deviceOs == "android"
}

internal fun evaluateApp(appId: String, googleAppId: String): Boolean {
    return appId == googleAppId
}

internal fun evaluateAppVersion(appVersion: String, functionName: String, argument: String): Boolean {
    return stringFunction(functionName, appVersion, argument)
}

internal fun evaluateDateTime(dateTimeFormatter: DateFormat, operator: String, dateStr: String, timeZone: String): Boolean {
    dateTimeFormatter.timeZone = TimeZone.getTimeZone(timeZone)
    // An unparsable date makes the condition false.
    val date = runCatching { dateTimeFormatter.parse(dateStr) }.getOrNull()
    return if (date == null) false
    else dateTimeComparator(operator, date)
}

/**
 * Unknown function names give false; matches needs the whole value to match the argument as a
 * regex, and an invalid pattern throws.
 */
private fun stringFunction(functionName: String, value: String, argument: String): Boolean {
    return when (functionName) {
        "contains" -> value.contains(argument)
        "notContains" -> value.contains(argument).not()
        "matches" -> value.matches(argument.toRegex())
        "exactlyMatches" -> value == argument
        else -> false
    }
}

private fun numberComparator(operator: String, number: Int, expectedNumber: Int): Boolean {
    return when (operator) {
        "\\u003c" -> number < expectedNumber
        "\\u003e" -> number > expectedNumber
        "\\u003c=" -> number <= expectedNumber
        "\\u003e=" -> number >= expectedNumber
        "==" -> number == expectedNumber
        "!=" -> number != expectedNumber
        else -> false
    }
}

private fun dateTimeComparator(operator: String, date: Date): Boolean {
    // Compares now with the parsed date: the first operator holds while the date is still ahead,
    // the second once it has passed; an instant exactly equal to now fails both.
    return when (operator) {
        "\\u003c" -> Date().before(date)
        "\\u003e=" -> Date().after(date)
        else -> false
    }
}
