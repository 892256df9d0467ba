package fi.hs.android.notifications

import com.zallavex.spns.client.android.PushNotificationBuilder

/**
 * The builder class SPNS instantiates for every received message.
 */
class PushNotificationBuilderClassHolder(val get: Class<out PushNotificationBuilder>)
