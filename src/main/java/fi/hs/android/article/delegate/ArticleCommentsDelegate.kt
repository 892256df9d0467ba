/*
 * Builds and binds the article comments block. data() merges the remote config and the stored
 * comments for an article into one observable. The title, hint and button texts, the current
 * comment model and the block's visibility are all derived from that observable, and the texts
 * reach the layout as ObservableFields. A click on the button logs an analytics event, builds the
 * comments widget URL and opens it in CommentsActivity.
 */
package fi.hs.android.article.delegate

import android.content.Context

import androidx.databinding.ObservableField

import com.fenravo.android.extensions.context
import com.fenravo.android.extensions.isTrue

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.R
import fi.hs.android.article.Wrapper
import fi.hs.android.article.comments.CommentsActivity
import fi.hs.android.article.databinding.ArticleCommentsBinding
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Comments
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.network.addParam
import fi.hs.android.common.api.network.pageParams
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.database.Database
import fi.hs.android.database.boa.CommentsModel
import fi.hs.android.recyclerviewsegment.Visibility

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.android.observableField
import info.ljungqvist.yaol.immutableObservable

/**
 * db and remoteConfigComponent feed data(); analytics, settings and urlUtils serve only the click
 * path.
 */
class ArticleCommentsDelegate
constructor(
    private val analytics: Analytics,
    private val db: Database,
    private val remoteConfigComponent: Observable<RemoteConfig>,
    private val settings: Settings,
    private val urlUtils: UrlUtils,
    wrapper: Wrapper,
) : ArticleDelegate<ArticleCommentsDelegate.Data, ArticleCommentsBinding>(ArticleCommentsBinding::inflate, wrapper) {

    // Row data joins the comment texts, the article data and the visibility, each supplied by
    // delegation in data().
    interface Data : CommentsData, ArticleDelegate.ArticleData, Visibility

    // The text getters take a Context because their strings come from resources. comments holds
    // the current model, or null while there is none.
    interface CommentsData {
        fun title(context: Context): ObservableField<String>
        fun subtitle(context: Context): ObservableField<String>
        fun buttonText(context: Context): ObservableField<String>
        val comments: Comments?
    }

    fun data(article: Article): Data {
        // Comments are only loaded when enabled in the remote config
        val commentsObservable = remoteConfigComponent.flatMap { remoteConfig ->
            if (remoteConfig.commentsEnabled) {
                // The source is chosen again on each remote config emission, so toggling the flag
                // switches between the stored comments and a constant null.
                db.getComments(article.id).observable { null }
            } else {
                immutableObservable<CommentsModel?>(null)
            }
        }
        // Visibility follows the model's isVisible flag. The safe call yields a nullable Boolean,
        // which isTrue resolves.
        return object : Data, CommentsData by commentsData(commentsObservable),
            ArticleDelegate.ArticleData by articleData(article), Visibility by Visibility.create(
            commentsObservable.map { it?.isVisible.isTrue() }
        ) {}
    }

    fun commentsData(commentsObservable: Observable<Comments?>): CommentsData = object : CommentsData {
        // Maps every comments emission to one of three strings: the first getter for a null model
        // or zero comments, the second for exactly one comment, and the third, which receives the
        // model, for more.
        private fun getText(context: Context, getStringOne: (Context) -> String, getStringOther: (Context) -> String, getStringMany: (Context, Comments) -> String) = commentsObservable
            .map { comments ->
                when {
                    // Example: no model, or totalComments 0, gives title_one, hint_one and the
                    // add-new button text.
                    comments == null || comments.totalComments == 0 -> getStringOne(context)
                    // Example: totalComments 1 gives title_other, hint_other and show-all;
                    // totalComments 5 gives title_many and hint_many, each formatted with 5.
                    comments.totalComments == 1 -> getStringOther(context)
                    else -> getStringMany(context, comments)
                }
            }.observableField()

        override fun title(context: Context) = getText(
            context,
            { it.getString(R.string.article_comments_title_one) },
            { it.getString(R.string.article_comments_title_other) },
            { ctx, comments -> ctx.getString(R.string.article_comments_title_many, comments.totalComments) }
        )
        override fun subtitle(context: Context) = getText(
            context,
            { it.getString(R.string.article_comments_hint_one) },
            { it.getString(R.string.article_comments_hint_other) },
            { ctx, comments -> ctx.getString(R.string.article_comments_hint_many, comments.totalComments) }
        )
        // For any count of one or more, the button reads show-all.
        override fun buttonText(context: Context) = getText(
            context,
            { it.getString(R.string.article_comments_add_new) },
            { it.getString(R.string.article_comments_show_all) },
            { ctx, _ -> ctx.getString(R.string.article_comments_show_all) }
        )

        // Property delegation reads the observable's current value on every access, so the click
        // handler sees the latest model.
        override val comments by commentsObservable
    }

    override fun onBindData(binding: ArticleCommentsBinding, data: Data) {
        binding.data = data
        // The model is read at click time. While it is null, the click does nothing.
        binding.button.setOnClickListener {
            data.comments?.let { binding.handleClick(it) }
        }
    }

    // With zero comments, the click logs "write comment" and adds commentFormOpen=true to the page
    // parameters. Otherwise it logs "show all" and keeps the parameters unchanged.
    private fun ArticleCommentsBinding.handleClick(comments: Comments) {
        var params: Set<Pair<String, String>> = pageParams()
        if (comments.totalComments == 0) {
            sendCommentsClickEvent(label = "write comment")
            params = params.addParam("commentFormOpen" to "true")
        } else {
            sendCommentsClickEvent(label = "show all")
        }
        // The widget URL gets the page parameters first, and cookie consent is added to the result
        // before launch.
        val finalUrl = urlUtils.getUrl(comments.widgetUrl, params)
        startWebViewActivity(urlUtils.addCookieConsent(finalUrl), context)
    }

    // Starts CommentsActivity from the given context, passing the settings and the final URL
    // string.
    private fun startWebViewActivity(url: FinalUrl, context: Context) = context
        .startActivity(CommentsActivity.createIntent(context, settings, url.value))

    // Every event carries "comments" and "click"; only the label varies.
    private fun sendCommentsClickEvent(label: String) {
        analytics.sendEvent("comments", "click", label)
    }
}
