/*
 * Drives the toolbar of an article screen: a mutable item id is turned into an observable article,
 * a saved status and share text, and these feed three toolbar buttons for text-to-speech, sharing
 * and save-for-later. Subclasses supply the binding's toolbar items and the article lookup, and
 * onCreate wires each button once the action bar is set. Each button subscription is closed on
 * destroy. The lazy article chain is first forced by the themeObservable initializer during
 * construction, so itemIdObservable must stay declared above it.
 */
package fi.hs.android.article

import android.content.Intent
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.widget.ImageButton

import androidx.annotation.DrawableRes
import androidx.databinding.ViewDataBinding

import com.fenravo.android.ColorAttrOrRes
import com.fenravo.android.colorResToColorAttrOrRes
import com.fenravo.android.extensions.getDrawableCompat
import com.fenravo.android.extensions.gone
import com.fenravo.android.extensions.isNotFalse
import com.fenravo.android.extensions.isNotNullOrBlank

import fi.hs.android.article.databinding.ArticleToolbarItemsBinding
import fi.hs.android.common.UnpersistedSettings
import fi.hs.android.common.api.ArticleId
import fi.hs.android.common.api.Id
import fi.hs.android.common.api.SavedArticlesService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.analytics.ArticleSource
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.auth.SafeLoginManager
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.config.isArticleSavingEnabled
import fi.hs.android.common.api.config.isTtsEnabled
import fi.hs.android.common.api.db.DbResult
import fi.hs.android.common.api.db.observable
import fi.hs.android.common.api.db.toOption
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.providers.DialogProvider
import fi.hs.android.common.api.providers.Tooltip
import fi.hs.android.common.databinding.SnapBindActivity
import fi.hs.android.common.state.UserEntitlements
import fi.hs.android.common.themeRes

import info.ljungqvist.yaol.Observable
import info.ljungqvist.yaol.MutableObservable
import info.ljungqvist.yaol.immutableObservable
import info.ljungqvist.yaol.lazyWrapper
import info.ljungqvist.yaol.mutableObservable
import info.ljungqvist.yaol.android.closeOnDestroy
import info.ljungqvist.yaol.android.onChangeOnMain
import info.ljungqvist.yaol.android.runAndOnChangeOnMain

import org.koin.android.ext.android.inject

/**
 * Subclasses decide where articles come from via getArticleEntry and which views form the toolbar
 * via getArticleToolbarItems.
 */
abstract class AbstractArticleToolbarActivity<B : ViewDataBinding> : SnapBindActivity<B>(),
        AbstractArticleViewFragment.Parent {

    private val remoteConfig: RemoteConfig by lazyWrapper { remoteConfigComponent }

    val analytics: Analytics by inject()
    val componentProvider: ComponentProvider by inject()
    val dialogProvider: DialogProvider by inject()
    val safeLoginManager: SafeLoginManager by inject()
    val remoteConfigComponent: Observable<RemoteConfig> by inject()
    val safe: Safe by inject()
    private val safeManager: SafeManager by inject()
    val savedArticlesService: SavedArticlesService by inject()
    val unpersistedSettings: UnpersistedSettings by inject()
    val userEntitlements: UserEntitlements by inject()

    /**
     * Root of the article, theme, layout and saved-status chains; it starts as Id.DUMMY until a
     * real id is assigned.
     */
    val itemIdObservable: MutableObservable<Id> = mutableObservable(Id.DUMMY)

    /**
     * Assigning this pushes the new id into itemIdObservable, so the article and saved status are
     * re-resolved for it.
     */
    var itemId: Id by itemIdObservable

    /**
     * Only ArticleId values are looked up; any other Id kind yields a NoEntry failure, which
     * downstream observables see as no article.
     */
    val articleObservable: Observable<DbResult<Article>> by lazy {
        itemIdObservable.flatMap { id ->
            if (id is ArticleId) {
                getArticleEntry(id)
            } else {
                immutableObservable<DbResult<Article>>(DbResult.Failure.NoEntry {})
            }
        }
    }

    val internalArticleObservable: Observable<Article?> by lazy {
        // Collapses every failed DbResult to null, so consumers only distinguish a loaded article
        // from none.
        articleObservable.observable { null }
    }

    /**
     * Current article if it has been loaded yet, null otherwise
     */
    val article by lazyWrapper { internalArticleObservable }

    /** The article source */
    var source: ArticleSource = ArticleSource.Builder.OTHER().build()

    val openedFromNotification: Boolean
        get() = source.fromNotification

    val openedFromWidget: Boolean
        get() = source.fromWidget

    open val toolbarIconColorRes: ColorAttrOrRes = R.color.white.colorResToColorAttrOrRes()

    val toolbarIconColor by lazy { toolbarIconColorRes.get(this) }

    val textToSpeechActiveObservable: MutableObservable<Boolean> = mutableObservable(false)

    private var textToSpeechActive: Boolean by textToSpeechActiveObservable

    open val saveForLaterEnabledObservable: Observable<Boolean> = immutableObservable(true)

    open val shareButtonEnabledObservable: Observable<Boolean> = immutableObservable(true)

    /**
     * Eager initializer; it forces the lazy internalArticleObservable and articleObservable while
     * the object is being constructed.
     */
    override val themeObservable: Observable<Int?> = internalArticleObservable.map { it?.themeRes }

    /**
     * Convenience method for accessing the layout model
     */
    val layoutModelObservable by lazy {
        internalArticleObservable.map {
            it?.layoutModel
        }
    }

    /**
     * Uses the same canBeSaved option of the layout model that gates saving, so the audio button
     * follows that flag.
     */
    val isArticleAudioCompliant: Observable<Boolean> by lazy {
        articleObservable.map { dbResult ->
            val article = dbResult.toOption()
            article?.layoutModel?.getOptions()?.canBeSaved.isNotFalse()
        }
    }

    /**
     * The saved-status query is asked for this single id; any non-empty result means the article
     * is saved.
     */
    val articleSavedObservable by lazy {
        itemIdObservable.flatMap { id ->
            savedArticlesService.getSavedStatus(listOf(id))
                    .map { it.isEmpty().not() }
        }
    }

    /**
     * NOTE: this property is false in two situations
     * 1) The article has a layout model that explicitly indicates that the article cannot be saved
     * 2) Article saving functionality is currently not enabled in the config
     */
    val articleCanBeSavedObservable by lazy {
        // The config flag is read once, on first access of this lazy value, so a later config
        // change does not switch between the two branches.
        if (isArticleSavingEnabled) {
            layoutModelObservable.map { layoutModel ->
                layoutModel?.getOptions()?.canBeSaved.isNotFalse()
            }
        } else {
            immutableObservable(false)
        }
    }

    /**
     * Null when there is no article or it has no shareUrl. With storyLogo "A", listTitle "B" and
     * url u the text is "A | B: u"; with only listTitle "B" it is "B: u"; with neither it is just
     * u.
     */
    open val shareText: ShareText? by articleObservable.observable { null }.map { article ->
        article?.shareUrl?.let { shareUrl ->

            val storyLogo = article.storyLogo
            val listTitle = article.listTitle
            val storyTitle = when {
                storyLogo.isNotNullOrBlank() && listTitle.isNotNullOrBlank() -> "$storyLogo | $listTitle"
                storyLogo.isNotNullOrBlank() -> storyLogo
                listTitle.isNotNullOrBlank() -> listTitle
                else -> null
            }

            val text = StringBuilder().apply {
                storyTitle?.let { append(it).append(": ") }
                append(shareUrl)
            }.toString()
            ShareText(text, shareUrl)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Toolbar items come from the binding after super.onCreate has run.
        setSupportActionBar(toolbar)
        setupToolbarWidget(getArticleToolbarItems(binding))
    }

    open fun isAudioButtonEnabled() = isTtsEnabled

    fun setupTTSMenu(menuItemTts: ImageButton) {
        logger.debug { "setupTTSMenu()" }
        // When audio is disabled the button is hidden and no listeners or subscriptions are
        // registered.
        if (isAudioButtonEnabled()) {
            menuItemTts.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN)
            menuItemTts.setOnClickListener {
                startActivity(
                        componentProvider.createAudioPlaylistActivityIntent(this)
                )
                // The playlist activity is always opened on click, but the play service is started
                // only when an intent could be built.
                createTtsPlayServiceIntent()?.let { startService(it) }
            }

            textToSpeechActiveObservable.onChangeOnMain { active ->
                logger.debug { "textToSpeechActive = $active" }

                menuItemTts.isActivated = active
            }.closeOnDestroy(this)

            // The button is enabled only while the loaded article's options allow it.
            isArticleAudioCompliant.runAndOnChangeOnMain { isCompliant ->
                logger.debug { "isArticleAudioCompliant = $isCompliant" }

                menuItemTts.isEnabled = isCompliant
            }.closeOnDestroy(this)
        } else {
            menuItemTts.gone()
        }
    }

    /** @return an intent or null if there is no page to play */
    open fun createTtsPlayServiceIntent(): Intent? {
        val pageId = source.pageId
        // singleArticlePlaylist takes precedence over a page id; with neither, null is returned
        // and no playback service is started.
        return when {
            source.singleArticlePlaylist -> {
                componentProvider.createAudioArticleTtsPlayIntent(this, itemId.value)
            }
            pageId != null -> {
                // Page name falls back to an empty string when the source has none.
                componentProvider.createAudioPageTtsPlayIntent(
                        context = this@AbstractArticleToolbarActivity,
                        pageId = pageId,
                        pageName = source.pageName.orEmpty(),
                        articleId = itemId.value,
                        pendingIntentOnStop = null,
                        firstPageName = null
                )
            }

            else -> null
        }
    }

    fun setupShareMenu(menuItemShare: ImageButton) {
        logger.debug { "setupShareMenu()" }

        // setup share menu item
        menuItemShare.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN)
        menuItemShare.setOnClickListener { openShare() }

        // Enable state follows shareButtonEnabledObservable, which subclasses may override; the
        // default is always true.
        shareButtonEnabledObservable.runAndOnChangeOnMain { isEnabled ->
            menuItemShare.isEnabled = isEnabled
        }.closeOnDestroy(this)

    }

    fun openShare() {
        // Does nothing when shareText is null, for example before the article has loaded.
        shareText?.let { shareText ->

            // Construct the share intent
            val intent = Intent.createChooser(
                    Intent(Intent.ACTION_SEND)
                            .setType("text/plain")
                            .putExtra(Intent.EXTRA_TEXT, shareText.text),
                    getString(R.string.generic_share_label)
            ).let { intent ->

                // Return the result, possibly with the Facebook share workaround added in
                val pm = packageManager
                // Installed package names are scanned on every share; ifEmpty turns an empty match
                // list into null so the plain chooser intent is used.
                val fbApps = pm.getInstalledPackages(0)
                        .map { pi -> pi.packageName }
                        .filter { packageName -> packageName.startsWith("com.facebook.") }
                        .ifEmpty { null /* do not process the common case when no FB types found */ }

                // Add in the Facebook share extras bag if required
                fbApps?.let { packages ->
                    val extras = Bundle().apply { putString(Intent.EXTRA_TEXT, shareText.url) }
                    // Each matching package gets an extras bundle whose EXTRA_TEXT is only the
                    // bare url, replacing the full title-plus-url text for those targets in the
                    // chooser.
                    val replacementExtras = Bundle().apply {
                        packages.forEach { pkg -> putBundle(pkg, extras) }
                    }
                    intent.putExtra(Intent.EXTRA_REPLACEMENT_EXTRAS, replacementExtras)
                } ?: intent
            }

            startActivity(intent)
        }
    }

    fun setupSaveForLaterMenu(menuItemSaveForLater: ImageButton) {
        logger.trace { "setupSaveForLaterMenu()" }

        fun getMenuDrawable(
                @DrawableRes resId: Int,
                setColor: Boolean
        ): Drawable? {
            // Returns null if the drawable cannot be loaded, in which case the button keeps its
            // previous image.
            return getDrawableCompat(resId)?.also { drawable ->
                if (setColor) {
                    drawable.setColorFilter(toolbarIconColor, PorterDuff.Mode.SRC_IN)
                }
            }
        }

        // The tint is applied only while not activated, so the saved state shows the drawable's
        // own colours.
        fun updateSaveForLaterIcon() = getMenuDrawable(
                R.drawable.article_saved_background_selector,
                setColor = menuItemSaveForLater.isActivated.not()
        )?.let { menuItemSaveForLater.setImageDrawable(it) }

        articleSavedObservable.runAndOnChangeOnMain { isActivated ->
            menuItemSaveForLater.isActivated = isActivated
            updateSaveForLaterIcon()
        }.closeOnDestroy(this)

        articleCanBeSavedObservable.runAndOnChangeOnMain { canBeSaved ->
            if (canBeSaved) {
                // The tooltip request is made each time canBeSaved is true; false values show
                // nothing.
                tooltipProvider.showTooltip(this, Tooltip.ArticleSavedArticles, menuItemSaveForLater)
            }
        }.closeOnDestroy(this)

        menuItemSaveForLater.setOnClickListener { v ->
            if (safe.isLoggedIn) {
                savedArticlesService.toggle(itemId.value)
            } else {
                dialogProvider.loginDialog(v.context)
            }
        }

        // The button is enabled only when both the subclass flag and the article-and-config check
        // are true.
        saveForLaterEnabledObservable.join(articleCanBeSavedObservable) { isEnabled, canBeSaved ->
            isEnabled && canBeSaved
        }.runAndOnChangeOnMain { canBeSaved ->
            menuItemSaveForLater.isEnabled = canBeSaved
        }.closeOnDestroy(this)
    }

    /**
     * Returning null skips all toolbar button setup in setupToolbarWidget.
     */
    abstract fun getArticleToolbarItems(binding: B): ArticleToolbarItemsBinding?

    open fun setupToolbarWidget(toolbarItems: ArticleToolbarItemsBinding?) {
        logger.debug { "setupToolbarWidget()" }
        toolbarItems?.apply {
            setupTTSMenu(toolbarItemTts)
            setupShareMenu(toolbarItemShare)
            setupSaveForLaterMenu(toolbarItemSaveForLaterItem)
        }
    }

    /**
     * The base version only logs the scroll offset; subclasses override it to react to scrolling.
     */
    open fun updateToolbarWidget(scrollY: Int) {
        logger.debug { "updateToolbarWidget($scrollY)" }
    }

    abstract fun getArticleEntry(articleId: ArticleId): Observable<DbResult<Article>>

    /**
     * text is what is shared by default; url is the bare link used in the per-package replacement
     * extras.
     */
    data class ShareText(val text: String, val url: String)
}
