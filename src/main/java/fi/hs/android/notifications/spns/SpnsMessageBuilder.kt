/*
 * Builds an `SPNSMessage` from plain values, with each getter returning the matching argument and
 * defaults letting callers set only the fields they need. Image URL, subtitle, text and title are
 * always empty strings, whatever else is passed.
 */
package fi.hs.android.notifications.spns

import android.net.Uri

import com.zallavex.spns.client.android.SPNSMessage

/**
 * With all defaults, `getNextId()` falls back to the identity hash because `requestId` is null,
 * and `notificationBuilder` finds no tag or `articleId` in the empty map and returns the no-push
 * builder.
 */
fun spnsMessage(
    requestId: Long? = null,
    alertMessage: String? = null,
    extraData: Map<String, String> = emptyMap(),
    dataUri: Uri = Uri.parse(""),
    priority: Int = 0,
    originalPriority: Int = 0,
    sentTime: Long = 0,
    ttl: Int = 0,
    isEncrypted: Boolean = false
): SPNSMessage {
    return object : SPNSMessage {
        override fun getRequestId(): Long? = requestId

        override fun getAlertMessage(): String? = alertMessage

        override fun getExtraData(): Map<String, String> = extraData

        override fun toDataUri(): Uri = dataUri

        override fun getPriority(): Int = priority

        override fun getOriginalPriority(): Int = originalPriority

        override fun getSentTime(): Long = sentTime

        override fun getTtl(): Int = ttl

        override fun isEncrypted(): Boolean = isEncrypted

        override fun getImageUrl(): String = ""
        override fun getSubtitle(): String = ""
        override fun getText(): String = ""
        override fun getTitle(): String = ""
    }
}
