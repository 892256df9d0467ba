package fi.hs.android.common.api.model

/**
 * A titled list of teasers loaded from its own feed url, shown with one of the list templates.
 */
abstract class TeaserList : ListBase(), SectionThemeHolder {
    enum class ListTemplate(val key: String) {
        TEASER("teaser"),
        NUMBERED("numbered"),
        TIMESTAMP("timestamp"),
        GENERIC("generic"),
        GENERIC_PICTURES("generic_pictures"),
        UNKNOWN("");

        companion object {
            fun of(key: String?): ListTemplate = values().firstOrNull { it.key == key } ?: UNKNOWN
        }
    }

    abstract val listTemplate: ListTemplate
}
