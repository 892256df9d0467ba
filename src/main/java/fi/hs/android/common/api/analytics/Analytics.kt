package fi.hs.android.common.api.analytics

import android.app.Activity

import com.fenravo.android.time.Duration

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.model.AnalyticsMetadata
import fi.hs.android.common.api.model.Article
import fi.hs.android.common.api.model.Leiki

interface Analytics {

    fun start()
    fun openScreen(screenName: String)

    fun onUserInteraction()

    /**
     * Generic event sending
     *
     * @param category Event category
     * @param action What happened
     * @param label Further details, optional
     * @param value Further details, optional
     */
    fun sendEvent(category: String, action: String, label: String? = null, value: String? = null)

    /**
     * Section view altering analytics technical cut
     *
     * @param section Section name
     * @param eventType Sub type of action
     * @param action From where the view event originates from usually
     * @param sectionHierarchy Section path
     * @param isSubsection Is the screen a subsection
     */
    fun sendSectionView(
        activity: Activity,
        section: String?,
        eventType: EventType,
        action: Action? = null,
        sectionHierarchy: List<String> = listOf(),
        isSubsection: Boolean = true,
        isFeatured: Boolean = true,
        page: RemoteConfig.Page? = null,
        duration: Duration? = null,
        orientation: String? = null,
        isArticleView: Boolean = false,
        extras: Map<String, String>? = null
    ) = sendSectionView(
        activity,
        InternalMetadata(section ?: "", sectionHierarchy),
        eventType,
        action,
        isSubsection,
        isFeatured,
        page,
        duration,
        orientation,
        isArticleView,
        extras
    )

    /**
     * The overload above forwards here, wrapping section and sectionHierarchy in InternalMetadata.
     * A null section becomes "". That path passes extras as null rather than this overload's
     * emptyMap default. It never passes leiki, so leiki is always null there.
     */
    fun sendSectionView(
        activity: Activity,
        metadata: AnalyticsMetadata,
        eventType: EventType,
        action: Action? = null,
        isSubsection: Boolean = true,
        isFeatured: Boolean = true,
        page: RemoteConfig.Page? = null,
        duration: Duration? = null,
        orientation: String? = null,
        isArticleView: Boolean = false,
        extras: Map<String, String>? = emptyMap(),
        leiki: Leiki? = null
    )

    /**
     * Article view analytics
     *
     * @param article Article
     * @param source Source location for the article visit
     * @param action Where the article visit was initiated from
     * @param duration Reading time
     * @param appear Whether the article appears (true) or disappears (false)
     *
     */
    fun articleViewBuilder(
        article: Article,
        source: ArticleSource,
        action: Action,
        duration: Long,
        appear: Boolean
    ): ArticleViewBuilder
}
