/*
 * Callback pair reporting when a teaser enters or leaves visibility.
 */
package fi.hs.android.news

import fi.hs.android.common.api.model.Teaser

interface ArticleVisibilityListener {
    fun enter(teaser: Teaser)
    fun exit(teaser: Teaser)
}
