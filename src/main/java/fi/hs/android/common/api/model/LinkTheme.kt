package fi.hs.android.common.api.model

/**
 * Size of a link teaser shown under a teaser; null for an unknown theme.
 */
enum class LinkTheme(val key: String) {
    XS("xs"),
    S("s"),
    M("m");

    companion object {
        fun getTheme(theme: String): LinkTheme? = values().firstOrNull { it.key == theme }
    }
}
