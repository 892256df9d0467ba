package fi.hs.android.common.api.config

/**
 * The backend environment the app talks to; key is the name stored in settings and resources.
 */
enum class BackendFlavor(val key: String) {
    DEV("dev"),
    TEST("test"),
    QA("qa"),
    PROD("prod");

    companion object {
        /** Null when no flavor has the given key. */
        fun fromString(key: String): BackendFlavor? = values().firstOrNull { it.key == key }
    }
}
