/*
 * Assembles one ArticleView event from the fields of an ArticleViewBuilderImpl, limited to the
 * given backends. The caller passes the id and then sends the returned event. The same builder can
 * produce several events that differ only in backends and id.
 */
package fi.hs.android.analytics

import android.content.Context
import fi.hs.android.common.api.analytics.KruxSegments
import fi.hs.android.common.api.auth.Safe
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView
import fi.fenravo.kit.sanomakit_analytics_base.events.SKLeikiInformation
import mu.KLogger
import mu.KotlinLogging

@Suppress("ComplexMethod")
internal fun build(
    kruxSegments: KruxSegments,
    safe: Safe,
    context: Context,
    backendTypes: List<BackendType>,
    builder: ArticleViewBuilderImpl,
    id: String,
): ArticleView {
    // Constructor arguments are positional, so their order matters. Publication id is always null.
    // Appear chooses the Appear or Disappear event type, and the section hierarchy is spread into
    // the trailing vararg.
    val view = ArticleView(
        builder.title, // title
        id, // id
        null, // publication id
        builder.action.actionRef, // actionRef
        builder.visibilityTime, // visibilityTime
        if (builder.appear) ContentView.ViewEventType.Appear else ContentView.ViewEventType.Disappear, // appear
        *builder.sectionHierarchy.toTypedArray() // section hierarchy
    )
    // The source is recorded only for articles opened from a notification; in every other case it
    // stays null.
    view.source = builder.source.takeIf { it.fromNotification }?.source
    view.paywallStatus = builder.paywallStatus
    view.byLine = builder.byLine
    view.themeTags = builder.themeTags
    view.pageCategory = builder.fullCategory
    // A missing publishedDate stays null. modifiedDate is never null, so it is always sent as its
    // string form.
    view.publishedDate = builder.publishedDate?.toString()
    view.modifiedDate = builder.modifiedDate.toString()
    view.customAppVersionName = context.getCustomAppVersionName()
    view.setInfo(builder.subscriptionInfo)
    view.addCommonValues(safe, context, builder.pageType)

    // Only when the article has Leiki ad metadata, its keyword fields are copied into the kit's
    // Leiki object. Each value is logged at debug level before it is attached.
    builder.leiki?.let {
        val skLeikiInformation = SKLeikiInformation()
        skLeikiInformation.leikiLocation = it.kwLoc
        skLeikiInformation.leikiCompany = it.kwComp
        skLeikiInformation.leikiIndustry = it.kwInd
        skLeikiInformation.leikiContent = it.kwCont
        skLeikiInformation.leikiIAB = it.kwIab2
        skLeikiInformation.leikiSmartSegments = it.brandsf
        logger.debug { "leikiLocation: ${skLeikiInformation.leikiLocation}" }
        logger.debug { "leikiCompany: ${skLeikiInformation.leikiCompany}" }
        logger.debug { "leikiIndustry: ${skLeikiInformation.leikiIndustry}" }
        logger.debug { "leikiContent: ${skLeikiInformation.leikiContent}" }
        logger.debug { "leikiIAB: ${skLeikiInformation.leikiIAB}" }
        logger.debug { "leikiSmartSegments: ${skLeikiInformation.leikiSmartSegments}" }

        view.setLeikiInformation(skLeikiInformation)
    }

    // Krux segments get the same backend list that the event is restricted to.
    view.setAllowedBackendTypes(*backendTypes.toTypedArray())
    kruxSegments.addKruxSegmentsToEvent(view, backendTypes)
    return view
}
