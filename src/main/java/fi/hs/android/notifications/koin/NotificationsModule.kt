package fi.hs.android.notifications.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.notifications.PushNotificationBuilderClassHolder
import fi.hs.android.notifications.notificationTracker
import fi.hs.android.notifications.spns.DelegatingPushNotificationBuilder
import org.koin.android.ext.koin.androidContext

/**
 * Which push notifications are shown, so that opening an article clears its notification. The
 * NotificationsManager with the brand's topics comes from the brand's module.
 */
val notificationsModule: SnapModule
    get() = snapModule {
        single { notificationTracker(androidContext()) }
        single { PushNotificationBuilderClassHolder(DelegatingPushNotificationBuilder::class.java) }
    }
