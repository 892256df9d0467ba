package fi.pridarel.core.player.analytics

/**
 * The client whose entries are read from the overrides of the logger ini schema.
 */
sealed class SchemaOverrideClient(val clientValue: String) {
    object Other : SchemaOverrideClient("other")
}
