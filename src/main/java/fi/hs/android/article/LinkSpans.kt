package fi.hs.android.article

import android.content.Intent
import android.net.Uri
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.providers.ComponentProvider

/**
 * Clickable spans of article text. They only act on a click; their look comes from the text
 * appearance and underline spans set beside them.
 */
abstract class ArticleClickSpan : ClickableSpan() {
    override fun updateDrawState(ds: TextPaint) = Unit
}

/** Opens the tag's page. */
class TagLinkSpan(private val componentProvider: ComponentProvider, private val tagId: String) : ArticleClickSpan() {
    override fun onClick(widget: View) {
        widget.context.startActivity(componentProvider.createTagActivityIntent(widget.context, tagId))
    }
}

/** Opens another article of the app. */
class ArticleLinkSpan(private val componentProvider: ComponentProvider, private val articleId: String) : ArticleClickSpan() {
    override fun onClick(widget: View) {
        widget.context.startActivity(
            componentProvider.createArticleActivityIntent(widget.context, articleId, ArticleSource.Builder.OTHER().build())
        )
    }
}

/** Searches the articles that name the person. */
class PersonLinkSpan(private val componentProvider: ComponentProvider, private val name: String) : ArticleClickSpan() {
    override fun onClick(widget: View) {
        widget.context.startActivity(componentProvider.createSearchActivityIntent(widget.context, name))
    }
}

/** Opens a web address in the app that handles it. */
class ClickOnlyUrlSpan(private val url: String) : ArticleClickSpan() {
    override fun onClick(widget: View) {
        widget.context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }
}
