/*
 * Typed edition id string; EditionData and EditionCover carry it.
 */
package fi.hs.android.common.api

data class EditionId(val value: String)
