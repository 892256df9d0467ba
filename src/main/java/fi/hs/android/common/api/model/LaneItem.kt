/*
 * Root of a sealed hierarchy whose direct subclasses must sit in the same package and module.
 */
package fi.hs.android.common.api.model

sealed class LaneItem
