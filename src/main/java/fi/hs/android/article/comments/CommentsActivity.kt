/*
 * Web view activity for comments, whose companion builds the launch intent and passes the URL
 * through the generic web view extras.
 */
package fi.hs.android.article.comments

import android.content.Context
import android.content.Intent
import fi.hs.android.article.R
import fi.hs.android.common.DeviceType
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.webview.GenericWebViewActivity
import fi.hs.android.common.webview.putGenericWebViewActivityExtras

open class CommentsActivity : GenericWebViewActivity(R.layout.article_comments_activity) {
    companion object {
        fun createIntent(context: Context, settings: Settings, url: String): Intent {
            // Phones get CommentsActivityPortrait unless the rotatePhoneActivities setting is on,
            // and tablets always get this class.
            val commentsActivityClassName = if (context.getDeviceType() != DeviceType.TABLET && !settings.rotatePhoneActivities) {
                CommentsActivityPortrait::class.java
            } else {
                CommentsActivity::class.java
            }
            val intent = Intent(context, commentsActivityClassName)
            return intent.putGenericWebViewActivityExtras(url)
        }
    }
}
