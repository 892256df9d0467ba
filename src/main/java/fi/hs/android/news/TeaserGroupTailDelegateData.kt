/*
 * Divider-free tail data: the private id also takes part in data-class equality.
 */
package fi.hs.android.news

internal data class TeaserGroupTailDelegateData(val negative: Boolean, private val id: Int)
