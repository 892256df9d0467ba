/*
 * Declares an empty class with no members, state or behavior.
 */
package fi.hs.android.database.boa

class NamedLocationModelExternalSyntheticBackport0
