/*
 * Contract for sending article-view analytics from a given Activity.
 */
package fi.hs.android.common.api.analytics

import android.app.Activity

interface ArticleViewBuilder {
    fun sendAnalytics(context: Activity)
}
