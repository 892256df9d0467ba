package fi.hs.android.inapppurchase.ui

/**
 * The restore failure screen: the details text (with its retry link) and the close action.
 */
data class RestoreFailUi(
    val moreDetails: CharSequence,
    val detailsCallback: () -> Unit
)
