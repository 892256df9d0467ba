/*
 * Shows the articles of one edition in a view pager, reading the edition from EditionDatabase by
 * the edition id stored in the launching intent. In onCreate it subscribes to the edition entry.
 * Each successful result sets the cover title, rebuilds the id list with addAds, replaces the
 * pager adapter and sets the section header for itemId. setSectionHeader and setSectionTitle both
 * find the section that holds an article through getSectionForArticle. setSectionTitle also hands
 * the chosen section title back as the activity result. getActivityLaunchIntent picks the tablet
 * or portrait subclass, and onDestroy closes the subscription.
 */
package fi.hs.android.edition.article

import fi.hs.android.common.api.Id
import fi.hs.android.database.boa.Edition
import fi.hs.android.database.boa.EditionSection
import mu.KotlinLogging
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.SpannableString
import android.view.View
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.fenravo.android.ColorAttrWrapper
import com.fenravo.android.HtmlCompat
import com.fenravo.android.FenravoUtils
import com.fenravo.android.attrToColorAttrOrRes
import com.fenravo.android.intentString
import com.fenravo.android.pass
import com.fenravo.android.runInUi
import com.fenravo.android.extensions.isFinishingOrDestroyed
import fi.hs.android.article.AbstractArticleActivity
import fi.hs.android.article.NestedWebViewAppBarLayout
import fi.hs.android.article.addAds
import fi.hs.android.article.databinding.ArticleToolbarItemsBinding
import fi.hs.android.common.DeviceType
import fi.hs.android.common.getDeviceType
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.EditionId
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.DataBindingComponentsProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.common.api.toEditionId
import fi.hs.android.database.EditionDatabase
import fi.hs.android.edition.R
import fi.hs.android.edition.databinding.EditionArticleActivityBinding
import fi.hs.android.recyclerviewsegment.bindingInflaterWithComponent
import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.Subscription
import info.ljungqvist.yaol.android.runAndOnChangeOnMain
import info.ljungqvist.yaol.lazyWrapper
import org.koin.android.ext.android.inject

private val logger = KotlinLogging.logger { }

/**
 * Returns the first section, in editionSections order, that has an article whose id equals
 * id.value, or null when none does; if an article sits in two sections, the earlier one wins.
 */
fun Edition.getSectionForArticle(id: Id): EditionSection? =
        editionSections.firstOrNull { it.articles.any { it.id == id.value } }

/**
 * base edition article activity
 */
sealed class EditionArticleActivity : AbstractArticleActivity<EditionArticleActivityBinding>() {

    val db: EditionDatabase by inject()

    val bindingComponentsProvider: DataBindingComponentsProvider by inject()

    override val toolbarIconColorRes: ColorAttrWrapper = attrToColorAttrOrRes(R.attr.snap_color_brand_1)

    override val statusBarColorAttrOrRes: ColorAttrWrapper = attrToColorAttrOrRes(R.attr.snap_color_bg_main)

    private var subscription: Subscription? = null

    /**
     * Built on first use from the edition id in the launching intent; editionObservable and
     * edition both derive from this one entry, so they all track the same database result.
     */
    val editionEntry by lazy { db.getEdition(intent.editionId) }

    val editionObservable by lazy { editionEntry.observable { null } }

    /**
     * Holds the current edition or null; setSectionHeader and setSectionTitle do nothing at all
     * while it is null.
     */
    val edition by lazyWrapper { editionObservable }

    /**
     * Empty until the first successful edition result, then replaced on every later success in
     * onCreate.
     */
    override var articleIds: List<Id> = emptyList()

    /**
     * The binding component is created for this edition's id, so it reads the intent on first use.
     */
    override val inflater by lazy {
         (EditionArticleActivityBinding::inflate)
                 .bindingInflaterWithComponent(bindingComponentsProvider.createForEdition(intent.editionId))
    }

    override val toolbar: Toolbar get() = binding.toolbar

    override fun getViewPager(binding: EditionArticleActivityBinding): ViewPager = binding.content.pager

    override fun getBarLayout(binding: EditionArticleActivityBinding) = binding.editionAppBarLayout as? NestedWebViewAppBarLayout

    override fun getBackButton(binding: EditionArticleActivityBinding): View = binding.backButtonLayout.backButton

    override fun getArticleToolbarItems(binding: EditionArticleActivityBinding): ArticleToolbarItemsBinding = binding.toolbarItemLayout

    override fun getToolbarWrapper(binding: EditionArticleActivityBinding): View = binding.editionAppBarLayout

    override fun getStatusBarBackground(binding: EditionArticleActivityBinding): View = binding.editionStatusBarBackground

    /**
     * A success becomes a success holding the article whose id matches itemId, and a failure
     * passes through unchanged; a success without that article falls through to the NoDataError
     * below.
     */
    override fun getArticleEntry(articleId: ArticleId): Observable<DbResult<Article>> {
        // todo do we need for articleId?
        return editionEntry.map { editionEntry ->
            val result: DbResult<Article>? = when (editionEntry) {
                is DbResult.Success -> {
                    editionEntry.value.articles.firstOrNull { it.id == itemId.value }
                            ?.let { article -> editionEntry.map { article } }
                }
                is DbResult.Failure -> editionEntry
            }

            // no matching article in the edition, report missing data with the edition's reload
            result ?: DbResult.Failure.NoDataError(editionEntry.reload)

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The callback handles edition results on the main thread; the subscription is kept so
        // onDestroy can close it.
        subscription = editionEntry.runAndOnChangeOnMain {
            when (it) {
                is DbResult.Success -> {
                    // A result that arrives while the activity is finishing is dropped, so the
                    // binding and supportFragmentManager are not touched then.
                    if (!isFinishingOrDestroyed) {
                        val edition = it.value

                        binding.editionActivityTitle?.title?.text = edition.getDateForCoverOrTitleBar(this)

                        // The id list given to the new adapter below is itemIds with ad entries
                        // added by addAds, so pager positions count ads as well as articles.
                        articleIds = edition.itemIds.addAds()

                        // setup adapter
                        viewPagerAdapter = EditionArticleViewPagerAdapter(
                                supportFragmentManager, adManager, componentProvider, adCache,
                                articleIds, intent.editionId)

                        // setup section title
                        setSectionHeader(itemId)
                    }
                }

                is DbResult.Failure -> {
                    // A failed load leaves the current title, ids and adapter as they were.
                    pass
                }
            }
        }
    }

    override fun onDestroy() {
        // Stops further edition callbacks; clearing the field means the subscription is never
        // closed twice.
        FenravoUtils.close(subscription)
        subscription = null
        super.onDestroy()
    }

    override fun setSectionHeader(id: Id) {
        logger.debug { "setSectionHeader" }

        edition?.let { magazine ->
            runInUi {
                magazine.getSectionForArticle(id)?.let { section ->
                    val sectionArticles = section.articles
                    // indexOfFirst gives -1 when the id is missing, and coerceAtLeast turns that
                    // into 0. For example, index 2 in a section of 8 articles is formatted as 3
                    // and 8.
                    val articleIndex = sectionArticles.indexOfFirst { it.id == id.value }.coerceAtLeast(0)
                    val headerString = getString(R.string.edition_section_header).format(articleIndex + 1, sectionArticles.size)
                    binding.content.sectionHeader.text = headerString

                    binding.content.sectionHeaderLayout
                            .fadeIn()
                }
            }
        }

    }

    /**
     * Chooses the title in order: the HTML title of the section holding itemId, then the current
     * article's sectionTitle, and otherwise fades out the toolbar and the section header.
     */
    override fun setSectionTitle() {

        val resultIntent = edition?.run {
            val currentArticle = article
            val titleView = binding.editionActivityLeftTitle.title

            // reset title text
            titleView.setText("")

            getSectionForArticle(itemId)?.run {
                // use the section title from the edition
                titleView.text = SpannableString(HtmlCompat.fromHtml(title, 0))
                toolbar.fadeIn()
            } ?: currentArticle?.run {
                // fall back to the article's own section title
                titleView.text = SpannableString(sectionTitle)
                toolbar.fadeIn()
            } ?: run {
                toolbar.fadeOut()
                binding.content.sectionHeaderLayout.fadeOut()
            }

            // putExtra returns the same intent, so each branch yields the intent; the final this
            // returns an intent with no extra when neither a section nor an article is found.
            Intent().run {
                getSectionForArticle(itemId)?.run {
                    putExtra("articleSection", title)
                } ?: currentArticle?.run {
                    putExtra("articleSection", sectionTitle)
                } ?: this
            }
        }

        // The result intent is null when no edition has loaded yet.
        setResult(RESULT_OK, resultIntent)
    }

    override fun sendAnalyticsInternal(id: Id,
                                       appear: Boolean,
                                       fromAdapter: Boolean,
                                       timesViewed: Int,
                                       timeSpentViewingArticle: Long) {

        // The analytics event is sent for itemId, while the other arguments are forwarded as
        // given.
        super.sendAnalyticsInternal(itemId, appear, fromAdapter, timesViewed, timeSpentViewingArticle)
    }


    /**
     * Asks the component provider for a text-to-speech intent for this edition and the current
     * itemId, with the edition_title string as the title.
     */
    override fun createTtsPlayServiceIntent(): Intent
            = componentProvider.createAudioEditionTtsPlayIntent(this, intent.editionId, getString(R.string.edition_title), itemId.value, null, null)

    companion object {

        // Stored in the intent as a string extra and converted with toEditionId;
        // getActivityLaunchIntent writes it and the activity reads it.
        var Intent.editionId by intentString().toEditionId()

        /**
         * Builds an intent for launching editionArticle with given params.
         *
         * @param context Target context.
         * @param settings Settings to check for if phone activities may be rotated.
         * @param id Edition id for what edition to show.
         * @param articleId Id for the article that should be shown. The coordinator will show it among
         *                  all other articles in this edition.
         *
         * @return Intent used for launching the activity.
         */
        fun getActivityLaunchIntent(context: Context,
                                    settings: Settings,
                                    id: EditionId,
                                    articleId: String,
                                    source: ArticleSource
        ): Intent {

            // Tablets always get the tablet activity. A phone gets it only when
            // rotatePhoneActivities is true, and otherwise gets the portrait activity.
            val menuClass = when (context.getDeviceType()) {
                DeviceType.TABLET -> EditionArticleActivityTablet::class.java

                else -> when (settings.rotatePhoneActivities) {
                    true -> EditionArticleActivityTablet::class.java
                    false -> EditionArticleActivityPortrait::class.java
                }
            }

            // addAttributes adds the article id and the source, and the edition id is set on the
            // same intent afterwards.
            return Intent(context, menuClass).addAttributes(context, articleId, source)
                    .apply { editionId = id }
        }

    }
}
