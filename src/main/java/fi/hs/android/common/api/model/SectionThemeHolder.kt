/*
 * Anything with an optional section theme name; TeaserList implements it.
 */
package fi.hs.android.common.api.model

interface SectionThemeHolder {
    val sectionTheme: String?
}
