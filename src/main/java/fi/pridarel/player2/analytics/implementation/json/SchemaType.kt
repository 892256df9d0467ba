package fi.pridarel.player2.analytics.implementation.json

/**
 * Which specification a JSON document holds; rootObject is the top-level key that is read.
 */
sealed class SchemaType(val rootObject: String) {
    object LoggerIniSchema : SchemaType("logger")
    object TargetIniSchema : SchemaType("target")
}
