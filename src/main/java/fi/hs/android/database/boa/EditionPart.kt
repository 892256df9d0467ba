/*
 * Sealed base type of the items in Edition.parts, kept in reading order.
 */
package fi.hs.android.database.boa

sealed class EditionPart
