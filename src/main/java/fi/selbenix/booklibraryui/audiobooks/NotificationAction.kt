package fi.selbenix.booklibraryui.audiobooks

/** The playing notification's buttons; the name travels as the intent action. */
enum class NotificationAction {
    PLAY,
    PAUSE,
    REWIND,
    FORWARD;

    override fun toString(): String = "fi.selbenix.audiobooks.notification.$name"

    companion object {
        fun fromString(value: String?): NotificationAction? = values().firstOrNull { it.toString() == value }
    }
}

/** The notification channel/service tag of the playing notification. */
internal const val NOTIFICATION_SERVICE = "audiobooks_playing_notification"
