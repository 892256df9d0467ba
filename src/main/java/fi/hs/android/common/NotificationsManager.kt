package fi.hs.android.common

interface NotificationsManager {
    fun update()
    fun update(tags: Set<String>)
    fun appStart()
    fun isEnabled(tag: String): Boolean
    fun getOnboardingTags(): Set<String>
    fun getAllTags(): List<NotificationItem>
}
