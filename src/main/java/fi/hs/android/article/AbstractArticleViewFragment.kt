package fi.hs.android.article

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import fi.hs.android.article.databinding.ArticleContentBinding
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.newspage.AdapterVisibilityListener
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import info.ljungqvist.yaol.mutableObservable

private const val ARG_ARTICLE_ID = "articleId"
private const val REQUEST_FILE_CHOOSER = 0x4654

/**
 * One article page: the article's parts in a list that can be pulled to reload. Subclasses say
 * where the article comes from.
 */
abstract class AbstractArticleViewFragment(private val isInMagazine: Boolean) : Fragment(),
    SwipeRefreshLayout.OnRefreshListener {

    /**
     * The activity that holds the article pages.
     */
    interface Parent {
        /** The id of the page the articles were opened from. */
        val pageId: String?
    }

    /** Handed to the page's bindings. */
    abstract val dataBindingComponent: Any?

    abstract val article: Observable<DbResult<Article>>

    abstract val isArticleLoadingObservable: Observable<Boolean>

    /** True when the list starts with a filler as high as the toolbar. */
    abstract val useToolbarFiller: Boolean

    /** The id this page was made for (see [setArguments]). */
    val articleId: ArticleId
        get() = ArticleId(requireNotNull(requireArguments().getString(ARG_ARTICLE_ID)))

    val segment: ArticleContentSegment by articleContentSegment(isInMagazine) { articleId.value }

    private val activeObservable = mutableObservable(false)

    /** True while the page is resumed. */
    val isActive: Observable<Boolean> get() = activeObservable

    private var binding: ArticleContentBinding? = null

    /** The rows of this page that show; the article toolbar fades and hides by them. */
    val adapterVisibilityListener = AdapterVisibilityListener()

    val swipeRefresh: SwipeRefreshLayout get() = requireNotNull(binding).swipeRefresh

    private var subscriptions: List<Subscription> = emptyList()

    private var filePathCallback: ValueCallback<Array<Uri>>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val binding = ArticleContentBinding.inflate(inflater, container, false, dataBindingComponent)
        this.binding = binding
        binding.swipeRefresh.setOnRefreshListener(this)
        binding.recyclerView.layoutManager = LinearLayoutManager(inflater.context)
        segment.fragment = this
        binding.recyclerView.adapter = segment.adapter(dataBindingComponent).also { adapterVisibilityListener.attach(it) }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        subscriptions = listOf(
            article.runAndOnChangeOnMain { result ->
                val binding = binding ?: return@runAndOnChangeOnMain
                when (result) {
                    is DbResult.Success -> {
                        binding.error = false
                        segment.setArticle(result.value, useToolbarFiller)
                    }
                    DbResult.Failure.NotReady -> Unit
                    is DbResult.Failure -> binding.error = true
                }
            },
            isArticleLoadingObservable.runAndOnChangeOnMain { loading ->
                binding?.swipeRefresh?.isRefreshing = loading
            },
        )
    }

    override fun onResume() {
        super.onResume()
        activeObservable.value = true
    }

    override fun onPause() {
        activeObservable.value = false
        super.onPause()
    }

    override fun onDestroyView() {
        subscriptions.forEach { it.close() }
        subscriptions = emptyList()
        if (segment.fragment === this) {
            segment.fragment = null
        }
        binding = null
        super.onDestroyView()
    }

    /**
     * Lets an embedded page pick files; the answer goes to the callback when the picker returns.
     */
    fun onShowFileChooser(
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: WebChromeClient.FileChooserParams?,
    ) {
        this.filePathCallback?.onReceiveValue(null)
        this.filePathCallback = filePathCallback
        val intent = fileChooserParams?.createIntent() ?: Intent(Intent.ACTION_GET_CONTENT).setType("*/*")
        @Suppress("DEPRECATION")
        startActivityForResult(intent, REQUEST_FILE_CHOOSER)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_FILE_CHOOSER) {
            filePathCallback?.onReceiveValue(
                if (resultCode == Activity.RESULT_OK) WebChromeClient.FileChooserParams.parseResult(resultCode, data) else null
            )
            filePathCallback = null
        } else {
            @Suppress("DEPRECATION")
            super.onActivityResult(requestCode, resultCode, data)
        }
    }
}

/**
 * Stores the page's article id as the fragment's arguments.
 */
fun <F : AbstractArticleViewFragment> F.setArguments(articleId: ArticleId): F =
    apply { arguments = bundleOf(ARG_ARTICLE_ID to articleId.value) }
