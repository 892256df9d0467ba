package fi.selbenix.booklibraryui

/** Whether a book may open; DENY carries the reason of the last denial. */
enum class BookOpeningPolicy {
    ALLOW,
    DENY;

    var denialReason: DenialReason? = null
        private set

    enum class DenialReason {
        DENIED_BY_HOST,
        NETWORK_ERROR,
        NO_ACCESS,
        NO_ENTITLEMENTS,
        NO_TOKEN
    }

    companion object {
        @JvmStatic
        fun deny(reason: DenialReason): BookOpeningPolicy = DENY.also { it.denialReason = reason }
    }
}
