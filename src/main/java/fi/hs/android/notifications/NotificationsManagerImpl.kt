/*
 * Registers the app's push-notification tags with an SPNS client and keeps them in step with user
 * settings. The client is only built when the enabled_spns boolean resource is true; otherwise
 * spns is null and update, isEnabled and appStart do nothing, with isEnabled returning false.
 * Every tag change goes through update(spns, userTags), which adds or removes the facsimile tag,
 * diffs the result against the tags SPNS already holds, and commits one registration edit. Changes
 * to the facsimile auto-download setting or to the user's subscribed features call update(), which
 * re-applies the current tags.
 */
package fi.hs.android.notifications

import android.content.Context
import com.fenravo.android.throwIfDebug
import com.zallavex.spns.client.android.SPNS
import com.zallavex.spns.client.android.SPNSConfiguration
import com.zallavex.spns.client.android.SPNSConfigurationException
import com.zallavex.spns.client.android.SPNSPreferences
import fi.hs.android.common.NotificationItem
import fi.hs.android.common.NotificationsManager
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.notificationsettings.NotificationsHelper
import info.ljungqvist.yaol.Subscription
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

fun notificationsManager(
    allTagList: List<NotificationItem>,
    analytics: Analytics,
    context: Context,
    dialogProvider: DialogProvider,
    onboardingTagSet: Set<String>,
    pushNotificationBuilderClassHolder: PushNotificationBuilderClassHolder,
    safe: Safe,
    settings: Settings,
) = object : NotificationsManager {

    private val subscriptions = mutableListOf<Subscription>()

    init {
        // FACSIMILE
        subscriptions += settings.facsimileAutoDownloadObservable.onChange {
            update()
        }

        // Only subscribedFeatures is observed, so other profile fields do not trigger an update.
        subscriptions += safe.userProfileObservable.map { userProfile ->
            userProfile?.subscribedFeatures
        }.onChange {
            update()
        }
    }

    private val spns: SPNS? = when {
        // Test mode is read once here; because spns is a val, toggling the setting later does not
        // rebuild the client.
        context.resources.getBoolean(R.bool.enabled_spns) -> spnsInstance(settings.isPushNotificationsTestModeEnabled)
        else -> null
    }

    override val allTags = allTagList

    override val onboardingTags = onboardingTagSet

    fun spnsInstance(testMode: Boolean): SPNS? {
        val spnsConfiguration = SPNSConfiguration()
        spnsConfiguration.setGcmSender(context.resources.getString(R.string.notifications_spns_gcm_sender))

        if (testMode) {
            spnsConfiguration.setSpnsSecret(context.resources.getString(R.string.notifications_spns_gcm_secret_test))
            spnsConfiguration.setDebug(false)
        } else {
            spnsConfiguration.setSpnsSecret(context.resources.getString(R.string.notifications_spns_gcm_secret))
            spnsConfiguration.setDebug(true)
        }

        // the SPNS servers come from settings
        SPNSPreferences.getInstance(context.applicationContext).apply {
            setCustomServer(context.resources.getString(R.string.notifications_spns_server))
            setCustomPingServer(context.resources.getString(R.string.notifications_spns_ping_server))
        }

        // init
        return try {
            SPNS.getInstance(context.applicationContext, spnsConfiguration)
        } catch (e: SPNSConfigurationException) {
            // The caught exception is logged, and whatever throwIfDebug returns becomes the
            // result, so spns can end up null.
            logger.error(e) { "Failed to create spns instance!" }
            throwIfDebug(e) { null }
        }
    }

    override fun update() {
        // Inside apply the receiver is the SPNS, so tags means spns.tags: the already registered
        // tags are sent again, which lets the facsimile tag be recomputed from the current
        // setting.
        spns?.apply {
            update(spns, tags)
        }
    }

    override fun update(userTags: Set<String>) {
        spns?.apply {
            update(spns, userTags)
        }
    }

    override fun isEnabled(key: String): Boolean {
        return spns?.tags?.contains(key) ?: false
    }

    fun update(spns: SPNS, userTags: Set<String>) {
        var tags = userTags

        // FACSIMILE AUTO DOWNLOAD
        tags = if (settings.facsimileAutoDownload != Settings.FacsimileAutoDownloadMode.DISABLED) {
            tags + "Maggio"
        } else {
            tags - "Maggio"
        }

        logger.debug { "SPNS update $tags" }

        var spnsEdit = spns.editRegistration()
        var enableSoundChannel = false

        spns.notificationBuilder = pushNotificationBuilderClassHolder.get
        spnsEdit = spnsEdit.enablePush()

        // Disable the tags that are now not enabled
        val oldTags = spns.tags
        // Example: oldTags {A, B} and tags {B, C} remove A and add C, while B is left alone and
        // sends no analytics.
        val tagsToDisable = oldTags.filterNot { tags.contains(it) }
        for (tag in tagsToDisable) {
            if (tag == "NotificationChannelSound") {
                // Sound channels are switched off before the tag removal is committed.
                NotificationsHelper.updateNotificationSoundChannels(false, context, dialogProvider)
            }
            spnsEdit = spnsEdit.removeTag(tag)
            sendAnalytics(tag, false)
        }

        // Enable the tags that are now enabled
        val tagsToEnable = tags.filterNot { oldTags.contains(it) }
        for (tag in tagsToEnable) {
            if (tag == "NotificationChannelSound") {
                enableSoundChannel = true
            }
            spnsEdit = spnsEdit.addTag(tag)
            sendAnalytics(tag, true)
        }
        // All removals and additions reach SPNS in this single commit.
        spnsEdit.commit()

        if (enableSoundChannel) {
            // the sound channel is enabled only after the registration has been committed
            NotificationsHelper.updateNotificationSoundChannels(true, context, dialogProvider)
        }
    }

    override fun appStart() {
        spns?.ping()
    }

    fun sendAnalytics(tag: String, value: Boolean) {
        // Changes to the facsimile tag are never reported to analytics.
        if (tag != "Maggio") {
            analytics.sendEvent(
                "notification-settings",
                if (value) "enable" else "disable",
                tag
            )
        }
    }
}
