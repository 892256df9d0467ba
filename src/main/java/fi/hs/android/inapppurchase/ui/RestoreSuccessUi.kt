package fi.hs.android.inapppurchase.ui

/**
 * The restore success screen: the details text (with its link) and the close action.
 */
data class RestoreSuccessUi(
    val moreDetails: CharSequence,
    val detailsCallback: () -> Unit
)
