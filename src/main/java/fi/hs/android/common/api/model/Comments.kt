/*
 * Comment summary of an article: count, widget page url and visibility.
 */
package fi.hs.android.common.api.model

interface Comments {
    val totalComments: Int
    val widgetUrl: String
    val isVisible: Boolean
}
