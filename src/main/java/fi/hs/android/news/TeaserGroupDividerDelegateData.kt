package fi.hs.android.news

//delegate data classes
internal data class TeaserGroupDividerDelegateData(val negative: Boolean, val highlight: Boolean)
