/*
 * Shared article fields, with paywall flags derived from paidType.
 */
package fi.hs.android.common.api.model

import com.fenravo.android.extensions.isTrue
import fi.hs.android.common.api.ArticleId

interface ArticleBase : SectionThemeHolder {
    val id: String
    val storyLogo: String?
    val date: Long
    val mainHeader: String
    val showPaywall: Boolean
    val paidType: String?

    val articleId: ArticleId get() = ArticleId(id)
    /**
     * Set when paidType contains "paid", except when it is exactly "paid-no-indicator".
     */
    val showDiamond: Boolean get() = paidType?.contains("paid").isTrue && paidType != "paid-no-indicator"
    /**
     * A null paidType counts as soft, as does any value containing "metered".
     */
    val softPaywall: Boolean get() = paidType == null || paidType?.contains("metered") == true
}
