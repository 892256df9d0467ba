/*
 * Declares notification updates, either plain or for a tag set, an app-start hook, per-tag enabled
 * checks, and the tag lists.
 */
package fi.hs.android.common

interface NotificationsManager {
    fun update()
    fun update(tags: Set<String>)
    fun appStart()
    fun isEnabled(tag: String): Boolean
    val onboardingTags: Set<String>
    val allTags: List<NotificationItem>
}
