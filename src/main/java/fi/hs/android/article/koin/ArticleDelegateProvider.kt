/*
 * Builds the view delegates for article blocks and memoizes them, so asking twice for the same
 * delegate type and wrapper id returns the same object. Each public method first finds the inner
 * map for its delegate class in cache, then looks up the wrapper id there. It constructs the
 * delegate only on a miss, then casts the stored ArticleDelegate back to its concrete type.
 * Services from the Koin scope are held as lazy injections and are resolved on first use, which
 * happens only inside a constructor call on a cache miss. Spacers use a separate cache that also
 * keys on a dimension resource id, and no method removes entries from either cache.
 */
package fi.hs.android.article.koin

import fi.hs.android.article.ArticleDelegate
import fi.hs.android.article.Wrapper
import fi.hs.android.article.delegate.AdvertBottomLineDelegate
import fi.hs.android.article.delegate.AdvertTopLineDelegate
import fi.hs.android.article.delegate.ArticleBodyBlockquoteDelegate
import fi.hs.android.article.delegate.ArticleBodyCitationDelegate
import fi.hs.android.article.delegate.ArticleBodyEmbeddedDelegate
import fi.hs.android.article.delegate.ArticleBodyListOrdered
import fi.hs.android.article.delegate.ArticleBodyListOrderedAdvert
import fi.hs.android.article.delegate.ArticleBodyListUnordered
import fi.hs.android.article.delegate.ArticleBodyListUnorderedAdvert
import fi.hs.android.article.delegate.ArticleBodyParagraphDelegate
import fi.hs.android.article.delegate.ArticleBodyParagraphLeftAlignedPictureDelegate
import fi.hs.android.article.delegate.ArticleBodyParagraphRightAlignedPictureDelegate
import fi.hs.android.article.delegate.ArticleBodyPictureDelegate
import fi.hs.android.article.delegate.ArticleBodySubtitle10Delegate
import fi.hs.android.article.delegate.ArticleBodySubtitle20Delegate
import fi.hs.android.article.delegate.ArticleBodyVideoDelegate
import fi.hs.android.article.delegate.ArticleCommentsDelegate
import fi.hs.android.article.delegate.ArticleDividerDelegate
import fi.hs.android.article.delegate.ArticleDividerThickDelegate
import fi.hs.android.article.delegate.ArticleFactBoxFooterDelegate
import fi.hs.android.article.delegate.ArticleFactBoxHeaderDelegate
import fi.hs.android.article.delegate.ArticleFactBoxLabelDelegate
import fi.hs.android.article.delegate.ArticleHeadDateDelegate
import fi.hs.android.article.delegate.ArticleHeadDepartmentDelegate
import fi.hs.android.article.delegate.ArticleHeadEditorsDelegate
import fi.hs.android.article.delegate.ArticleHeadLiveNotificationDelegate
import fi.hs.android.article.delegate.ArticleHeadMediaDelegate
import fi.hs.android.article.delegate.ArticleHeadMediaXlDelegate
import fi.hs.android.article.delegate.ArticleHeadMediaXxlDelegate
import fi.hs.android.article.delegate.ArticleHeadPaywallMediaDelegate
import fi.hs.android.article.delegate.ArticleHeadPaywallMediaXlDelegate
import fi.hs.android.article.delegate.ArticleHeadPaywallMediaXxlDelegate
import fi.hs.android.article.delegate.ArticleHeadSubHeaderDelegate
import fi.hs.android.article.delegate.ArticleHeadTitleDelegate
import fi.hs.android.article.delegate.ArticleLinkDelegate
import fi.hs.android.article.delegate.ArticleLinksTitleDelegate
import fi.hs.android.article.delegate.ArticlePictureBylineDelegate
import fi.hs.android.article.delegate.ArticlePictureCaptionDelegate
import fi.hs.android.article.delegate.ArticlePremiumSubscribersNoteDelegate
import fi.hs.android.article.delegate.ArticleRecipeHeaderDelegate
import fi.hs.android.article.delegate.ArticleSpacerDelegate
import fi.hs.android.article.delegate.ArticleTagsContainerDelegate
import fi.hs.android.article.delegate.ArticleTagsTitleDelegate
import fi.hs.android.article.delegate.ArticleWideSpacerDelegate
import fi.hs.android.article.delegate.DynamicSpacingDelegate
import fi.hs.android.article.delegate.PaywallIndicatorDelegate
import fi.hs.android.article.delegate.TopNotTransparentToolbarFillerDelegate
import fi.hs.android.common.api.UserTagsService
import fi.hs.android.common.api.analytics.Analytics
import fi.hs.android.common.api.auth.SafeManager
import fi.hs.android.common.api.auth.SafeUrlProvider
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ComponentProvider
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.database.Database

import info.ljungqvist.yaol.Observable

import kotlin.reflect.KClass

import org.koin.core.scope.Scope

/**
 * The scope is not kept as a property. It is used only to create the Lazy handles below, which
 * capture it and do their lookups later.
 */
class ArticleDelegateProvider(scope: Scope) {

    private companion object {

        /**
         * One lazy mode shared by every injection. SYNCHRONIZED runs the first read of each Lazy
         * under a lock, so two threads reading the same dependency at once get one resolved
         * instance.
         */
        val mode = LazyThreadSafetyMode.SYNCHRONIZED
    }

    /**
     * inject returns a Lazy without resolving anything; the Koin lookup runs on the first .value
     * read. A dependency that no requested delegate needs is never resolved from the scope.
     */
    private val analyticsDelegate = scope.inject<Analytics>(mode = mode)
    private val componentProviderDelegate = scope.inject<ComponentProvider>(mode = mode)
    private val dbDelegate = scope.inject<Database>(mode = mode)
    /**
     * The Observable wrapper itself is injected and handed on, so ArticleCommentsDelegate receives
     * the observable and not a RemoteConfig value read here.
     */
    private val remoteConfigComponentDelegate = scope.inject<Observable<RemoteConfig>>(mode = mode)
    private val safeManagerDelegate = scope.inject<SafeManager>(mode = mode)
    private val safeUrlProviderDelegate = scope.inject<SafeUrlProvider>(mode = mode)
    private val settingsDelegate = scope.inject<Settings>(mode = mode)
    private val urlUtilsDelegate = scope.inject<UrlUtils>(mode = mode)
    private val userTagsServiceDelegate = scope.inject<UserTagsService>(mode = mode)

    /**
     * These getters read .value on every access. After the first read the Lazy returns its stored
     * instance, so every delegate constructed later gets that same instance.
     */
    private val analytics: Analytics
        get() = analyticsDelegate.value

    private val componentProvider: ComponentProvider
        get() = componentProviderDelegate.value

    private val db: Database
        get() = dbDelegate.value

    private val remoteConfigComponent: Observable<RemoteConfig>
        get() = remoteConfigComponentDelegate.value

    private val safeManager: SafeManager
        get() = safeManagerDelegate.value

    private val safeUrlProvider: SafeUrlProvider
        get() = safeUrlProviderDelegate.value

    private val settings: Settings
        get() = settingsDelegate.value

    private val urlUtils: UrlUtils
        get() = urlUtilsDelegate.value

    private val userTagsService: UserTagsService
        get() = userTagsServiceDelegate.value

    // Delegates are reused per delegate type and wrapper id
    private val cache = mutableMapOf<KClass<*>, MutableMap<Int, ArticleDelegate<*, *>>>()
    /**
     * Three levels: delegate class, then wrapper id, then dimension resource id. Only
     * articleResourceSpacer writes here, and it always uses ArticleSpacerDelegate::class as the
     * first key, so the outer map holds at most one entry.
     */
    private val spacerCache =
        mutableMapOf<KClass<*>, MutableMap<Int, MutableMap<Int, ArticleDelegate<*, *>>>>()

    /**
     * Every method with only a wrapper parameter follows this pattern. The first getOrPut creates
     * the inner map for this class on first use. The second returns the delegate stored for
     * wrapper.id, or constructs and stores one. The cast restores the concrete type hidden by the
     * ArticleDelegate<*, *> value type. Example: two calls with wrappers whose id is 5 build the
     * delegate once and return the same object both times.
     */
    fun advertBottomLine(
        wrapper: Wrapper
    ): AdvertBottomLineDelegate {
        // The cast would throw only if some other type were stored under
        // AdvertBottomLineDelegate::class. Each class key in cache is written by exactly one
        // method of this class, which is why it does not throw.
        return cache
            .getOrPut(AdvertBottomLineDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { AdvertBottomLineDelegate(wrapper) }
            .let { it as AdvertBottomLineDelegate }
    }

    /**
     * Top and bottom lines for the same wrapper id are separate delegates because their class keys
     * differ.
     */
    fun advertTopLine(
        wrapper: Wrapper
    ): AdvertTopLineDelegate {
        return cache
            .getOrPut(AdvertTopLineDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { AdvertTopLineDelegate(wrapper) }
            .let { it as AdvertTopLineDelegate }
    }

    /**
     * On a hit, the stored delegate keeps the Wrapper it was built with. A later call that passes
     * a different Wrapper object with the same id gets that earlier delegate, and the new wrapper
     * is not used.
     */
    fun articleBodyBlockquote(
        wrapper: Wrapper
    ): ArticleBodyBlockquoteDelegate {
        return cache
            .getOrPut(ArticleBodyBlockquoteDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyBlockquoteDelegate(wrapper) }
            .let { it as ArticleBodyBlockquoteDelegate }
    }

    /**
     * Citations have their own inner map, so a citation and a blockquote with the same id never
     * collide.
     */
    fun articleBodyCitation(
        wrapper: Wrapper
    ): ArticleBodyCitationDelegate {
        return cache
            .getOrPut(ArticleBodyCitationDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyCitationDelegate(wrapper) }
            .let { it as ArticleBodyCitationDelegate }
    }

    /**
     * componentProvider is read inside the getOrPut lambda. The ComponentProvider injection
     * therefore resolves only when a delegate is built for an uncached id; cache hits touch no
     * injected service.
     */
    fun articleBodyEmbedded(
        wrapper: Wrapper
    ): ArticleBodyEmbeddedDelegate {
        return cache
            .getOrPut(ArticleBodyEmbeddedDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyEmbeddedDelegate(componentProvider, wrapper) }
            .let { it as ArticleBodyEmbeddedDelegate }
    }

    /**
     * Ordered and ordered-advert lists are distinct classes and therefore distinct cache keys,
     * even for one wrapper id.
     */
    fun articleBodyListOrdered(
        wrapper: Wrapper
    ): ArticleBodyListOrdered {
        return cache
            .getOrPut(ArticleBodyListOrdered::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyListOrdered(wrapper) }
            .let { it as ArticleBodyListOrdered }
    }

    fun articleBodyListOrderedAdvert(
        wrapper: Wrapper
    ): ArticleBodyListOrderedAdvert {
        return cache
            .getOrPut(ArticleBodyListOrderedAdvert::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyListOrderedAdvert(wrapper) }
            .let { it as ArticleBodyListOrderedAdvert }
    }

    fun articleBodyListUnordered(
        wrapper: Wrapper
    ): ArticleBodyListUnordered {
        return cache
            .getOrPut(ArticleBodyListUnordered::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyListUnordered(wrapper) }
            .let { it as ArticleBodyListUnordered }
    }

    /**
     * Like the other list methods, this constructor takes only the wrapper, so building it
     * resolves no injected service.
     */
    fun articleBodyListUnorderedAdvert(
        wrapper: Wrapper
    ): ArticleBodyListUnorderedAdvert {
        return cache
            .getOrPut(ArticleBodyListUnorderedAdvert::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyListUnorderedAdvert(wrapper) }
            .let { it as ArticleBodyListUnorderedAdvert }
    }

    /**
     * Each distinct wrapper id adds one entry here. No method removes entries, so it stays for the
     * provider's lifetime.
     */
    fun articleBodyParagraph(
        wrapper: Wrapper
    ): ArticleBodyParagraphDelegate {
        return cache
            .getOrPut(ArticleBodyParagraphDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyParagraphDelegate(wrapper) }
            .let { it as ArticleBodyParagraphDelegate }
    }

    /**
     * Left- and right-aligned picture paragraphs are keyed apart from plain paragraphs and from
     * each other. Asking for more than one of them with one id yields independent delegates.
     */
    fun articleBodyParagraphLeftAlignedPicture(
        wrapper: Wrapper
    ): ArticleBodyParagraphLeftAlignedPictureDelegate {
        return cache
            .getOrPut(ArticleBodyParagraphLeftAlignedPictureDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyParagraphLeftAlignedPictureDelegate(wrapper) }
            .let { it as ArticleBodyParagraphLeftAlignedPictureDelegate }
    }

    fun articleBodyParagraphRightAlignedPicture(
        wrapper: Wrapper
    ): ArticleBodyParagraphRightAlignedPictureDelegate {
        return cache
            .getOrPut(ArticleBodyParagraphRightAlignedPictureDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyParagraphRightAlignedPictureDelegate(wrapper) }
            .let { it as ArticleBodyParagraphRightAlignedPictureDelegate }
    }

    fun articleBodyPicture(
        wrapper: Wrapper
    ): ArticleBodyPictureDelegate {
        return cache
            .getOrPut(ArticleBodyPictureDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyPictureDelegate(wrapper) }
            .let { it as ArticleBodyPictureDelegate }
    }

    /**
     * Subtitle10 and Subtitle20 are separate class keys. Only the class and the wrapper id take
     * part in the lookup.
     */
    fun articleBodySubtitle10(
        wrapper: Wrapper
    ): ArticleBodySubtitle10Delegate {
        return cache
            .getOrPut(ArticleBodySubtitle10Delegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodySubtitle10Delegate(wrapper) }
            .let { it as ArticleBodySubtitle10Delegate }
    }

    fun articleBodySubtitle20(
        wrapper: Wrapper
    ): ArticleBodySubtitle20Delegate {
        return cache
            .getOrPut(ArticleBodySubtitle20Delegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodySubtitle20Delegate(wrapper) }
            .let { it as ArticleBodySubtitle20Delegate }
    }

    /**
     * As with embedded content, the video delegate takes componentProvider. That service resolves
     * on the first build for an uncached id in any method that uses it, and later builds share it.
     */
    fun articleBodyVideo(
        wrapper: Wrapper
    ): ArticleBodyVideoDelegate {
        return cache
            .getOrPut(ArticleBodyVideoDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleBodyVideoDelegate(componentProvider, wrapper) }
            .let { it as ArticleBodyVideoDelegate }
    }

    /**
     * The comments delegate needs the most services. All five are resolved on its first
     * construction for an uncached id, unless an earlier build already resolved them.
     */
    fun articleComments(
        wrapper: Wrapper
    ): ArticleCommentsDelegate {
        return cache
            .getOrPut(ArticleCommentsDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) {
                // Arguments are evaluated left to right through the getters. On a first build,
                // Analytics, Database, Observable<RemoteConfig>, Settings and UrlUtils are
                // resolved in that order if none were resolved before.
                ArticleCommentsDelegate(
                    analytics,
                    db,
                    remoteConfigComponent,
                    settings,
                    urlUtils,
                    wrapper
                )
            }
            .let { it as ArticleCommentsDelegate }
    }

    fun articleDivider(
        wrapper: Wrapper
    ): ArticleDividerDelegate {
        return cache
            .getOrPut(ArticleDividerDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleDividerDelegate(wrapper) }
            .let { it as ArticleDividerDelegate }
    }

    /**
     * Thin and thick dividers use separate class keys, so one wrapper id can hold both.
     */
    fun articleDividerThick(
        wrapper: Wrapper
    ): ArticleDividerThickDelegate {
        return cache
            .getOrPut(ArticleDividerThickDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleDividerThickDelegate(wrapper) }
            .let { it as ArticleDividerThickDelegate }
    }

    /**
     * The fact box header, label and footer use three class keys, and one wrapper id can hold all
     * three delegates at once.
     */
    fun articleFactBoxFooter(
        wrapper: Wrapper
    ): ArticleFactBoxFooterDelegate {
        return cache
            .getOrPut(ArticleFactBoxFooterDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleFactBoxFooterDelegate(wrapper) }
            .let { it as ArticleFactBoxFooterDelegate }
    }

    fun articleFactBoxHeader(
        wrapper: Wrapper
    ): ArticleFactBoxHeaderDelegate {
        return cache
            .getOrPut(ArticleFactBoxHeaderDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleFactBoxHeaderDelegate(wrapper) }
            .let { it as ArticleFactBoxHeaderDelegate }
    }

    fun articleFactBoxLabel(
        wrapper: Wrapper
    ): ArticleFactBoxLabelDelegate {
        return cache
            .getOrPut(ArticleFactBoxLabelDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleFactBoxLabelDelegate(wrapper) }
            .let { it as ArticleFactBoxLabelDelegate }
    }

    /**
     * The head date, department, editors and live notification delegates all take only the wrapper
     * and follow the same two-level lookup.
     */
    fun articleHeadDate(
        wrapper: Wrapper
    ): ArticleHeadDateDelegate {
        return cache
            .getOrPut(ArticleHeadDateDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadDateDelegate(wrapper) }
            .let { it as ArticleHeadDateDelegate }
    }

    fun articleHeadDepartment(
        wrapper: Wrapper
    ): ArticleHeadDepartmentDelegate {
        return cache
            .getOrPut(ArticleHeadDepartmentDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadDepartmentDelegate(wrapper) }
            .let { it as ArticleHeadDepartmentDelegate }
    }

    fun articleHeadEditors(
        wrapper: Wrapper
    ): ArticleHeadEditorsDelegate {
        return cache
            .getOrPut(ArticleHeadEditorsDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadEditorsDelegate(wrapper) }
            .let { it as ArticleHeadEditorsDelegate }
    }

    fun articleHeadLiveNotification(
        wrapper: Wrapper
    ): ArticleHeadLiveNotificationDelegate {
        return cache
            .getOrPut(ArticleHeadLiveNotificationDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadLiveNotificationDelegate(wrapper) }
            .let { it as ArticleHeadLiveNotificationDelegate }
    }

    /**
     * The method is named MainMedia, but the key is ArticleHeadMediaDelegate::class. The Xl and
     * Xxl variants below use their own classes, so the three never share a cached instance.
     */
    fun articleHeadMainMedia(
        wrapper: Wrapper
    ): ArticleHeadMediaDelegate {
        return cache
            .getOrPut(ArticleHeadMediaDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadMediaDelegate(componentProvider, wrapper) }
            .let { it as ArticleHeadMediaDelegate }
    }

    fun articleHeadMainMediaXl(
        wrapper: Wrapper
    ): ArticleHeadMediaXlDelegate {
        return cache
            .getOrPut(ArticleHeadMediaXlDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadMediaXlDelegate(componentProvider, wrapper) }
            .let { it as ArticleHeadMediaXlDelegate }
    }

    fun articleHeadMainMediaXxl(
        wrapper: Wrapper
    ): ArticleHeadMediaXxlDelegate {
        return cache
            .getOrPut(ArticleHeadMediaXxlDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadMediaXxlDelegate(componentProvider, wrapper) }
            .let { it as ArticleHeadMediaXxlDelegate }
    }

    /**
     * The paywall image variants are built from the wrapper alone, unlike the media variants
     * above, which also take componentProvider.
     */
    fun articleHeadMainPaywallImage(
        wrapper: Wrapper
    ): ArticleHeadPaywallMediaDelegate {
        return cache
            .getOrPut(ArticleHeadPaywallMediaDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadPaywallMediaDelegate(wrapper) }
            .let { it as ArticleHeadPaywallMediaDelegate }
    }

    fun articleHeadMainPaywallImageXl(
        wrapper: Wrapper
    ): ArticleHeadPaywallMediaXlDelegate {
        return cache
            .getOrPut(ArticleHeadPaywallMediaXlDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadPaywallMediaXlDelegate(wrapper) }
            .let { it as ArticleHeadPaywallMediaXlDelegate }
    }

    fun articleHeadMainPaywallImageXxl(
        wrapper: Wrapper
    ): ArticleHeadPaywallMediaXxlDelegate {
        return cache
            .getOrPut(ArticleHeadPaywallMediaXxlDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadPaywallMediaXxlDelegate(wrapper) }
            .let { it as ArticleHeadPaywallMediaXxlDelegate }
    }

    fun articleHeadSubHeader(
        wrapper: Wrapper
    ): ArticleHeadSubHeaderDelegate {
        return cache
            .getOrPut(ArticleHeadSubHeaderDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadSubHeaderDelegate(wrapper) }
            .let { it as ArticleHeadSubHeaderDelegate }
    }

    fun articleHeadTitle(
        wrapper: Wrapper
    ): ArticleHeadTitleDelegate {
        return cache
            .getOrPut(ArticleHeadTitleDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleHeadTitleDelegate(wrapper) }
            .let { it as ArticleHeadTitleDelegate }
    }

    /**
     * Links also take componentProvider, so the first uncached link can be what triggers its
     * resolution.
     */
    fun articleLink(
        wrapper: Wrapper
    ): ArticleLinkDelegate {
        return cache
            .getOrPut(ArticleLinkDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleLinkDelegate(componentProvider, wrapper) }
            .let { it as ArticleLinkDelegate }
    }

    fun articleLinksTitle(
        wrapper: Wrapper
    ): ArticleLinksTitleDelegate {
        return cache
            .getOrPut(ArticleLinksTitleDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleLinksTitleDelegate(wrapper) }
            .let { it as ArticleLinksTitleDelegate }
    }

    fun articlePictureByline(
        wrapper: Wrapper
    ): ArticlePictureBylineDelegate {
        return cache
            .getOrPut(ArticlePictureBylineDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticlePictureBylineDelegate(wrapper) }
            .let { it as ArticlePictureBylineDelegate }
    }

    fun articlePictureCaption(
        wrapper: Wrapper
    ): ArticlePictureCaptionDelegate {
        return cache
            .getOrPut(ArticlePictureCaptionDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticlePictureCaptionDelegate(wrapper) }
            .let { it as ArticlePictureCaptionDelegate }
    }

    fun articlePremiumSubscribersNote(
        wrapper: Wrapper
    ): ArticlePremiumSubscribersNoteDelegate {
        return cache
            .getOrPut(ArticlePremiumSubscribersNoteDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticlePremiumSubscribersNoteDelegate(wrapper) }
            .let { it as ArticlePremiumSubscribersNoteDelegate }
    }

    fun articleRecipeHeader(
        wrapper: Wrapper
    ): ArticleRecipeHeaderDelegate {
        return cache
            .getOrPut(ArticleRecipeHeaderDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleRecipeHeaderDelegate(wrapper) }
            .let { it as ArticleRecipeHeaderDelegate }
    }

    /**
     * Tags containers are the only delegates that need UserTagsService.
     */
    fun articleTagsContainer(
        wrapper: Wrapper
    ): ArticleTagsContainerDelegate {
        return cache
            .getOrPut(ArticleTagsContainerDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) {
                // userTagsService is read only here. Its injection resolves on the first tags
                // container built for an uncached id and at no other time.
                ArticleTagsContainerDelegate(componentProvider, userTagsService, wrapper)
            }
            .let { it as ArticleTagsContainerDelegate }
    }

    fun articleTagsTitle(
        wrapper: Wrapper
    ): ArticleTagsTitleDelegate {
        return cache
            .getOrPut(ArticleTagsTitleDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleTagsTitleDelegate(wrapper) }
            .let { it as ArticleTagsTitleDelegate }
    }

    /**
     * The wide spacer is cached by wrapper id only, unlike articleResourceSpacer, which also keys
     * on a resource id.
     */
    fun articleWideSpacer(
        wrapper: Wrapper
    ): ArticleWideSpacerDelegate {
        return cache
            .getOrPut(ArticleWideSpacerDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { ArticleWideSpacerDelegate(wrapper) }
            .let { it as ArticleWideSpacerDelegate }
    }

    /**
     * The method name ends in Delegate, unlike the others, but the lookup is the same
     * class-then-id pattern.
     */
    fun dynamicSpacingDelegate(
        wrapper: Wrapper
    ): DynamicSpacingDelegate {
        return cache
            .getOrPut(DynamicSpacingDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { DynamicSpacingDelegate(wrapper) }
            .let { it as DynamicSpacingDelegate }
    }

    /**
     * Paywall indicators are the only delegates that need SafeManager and SafeUrlProvider.
     */
    fun paywallIndicator(
        wrapper: Wrapper
    ): PaywallIndicatorDelegate {
        return cache
            .getOrPut(PaywallIndicatorDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) {
                // safeManager and safeUrlProvider are read only in this constructor call, so those
                // two injections resolve only when a paywall indicator is first built for an
                // uncached id.
                PaywallIndicatorDelegate(
                    analytics,
                    componentProvider,
                    safeManager,
                    safeUrlProvider,
                    wrapper
                )
            }
            .let { it as PaywallIndicatorDelegate }
    }

    /**
     * The last single-key method, with the same rule: the first wrapper seen for an id is the one
     * its delegate keeps.
     */
    fun topNotTransparentToolbarFiller(
        wrapper: Wrapper
    ): TopNotTransparentToolbarFillerDelegate {
        return cache
            .getOrPut(TopNotTransparentToolbarFillerDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { TopNotTransparentToolbarFillerDelegate(wrapper) }
            .let { it as TopNotTransparentToolbarFillerDelegate }
    }

    /**
     * Example: wrapper id 3 with two different dimension resources produces two delegates, one per
     * resId, under spacerCache[ArticleSpacerDelegate::class][3]. Calling again with id 3 and the
     * first resource returns the first delegate.
     */
    fun articleResourceSpacer(
        wrapper: Wrapper,
        resId: Int
    ): ArticleSpacerDelegate {
        // Spacers are additionally keyed by their dimension resource
        return spacerCache
            .getOrPut(ArticleSpacerDelegate::class) { mutableMapOf() }
            .getOrPut(wrapper.id) { mutableMapOf() }
            .getOrPut(resId) {
                // The lambda captures resId and calls getDimensionPixelSize whenever the delegate
                // invokes it. The pixel size comes from the resources of the object passed in at
                // that time, not from a value fixed when the delegate is created.
                ArticleSpacerDelegate(wrapper) { it.resources.getDimensionPixelSize(resId) }
            }
            .let { it as ArticleSpacerDelegate }
    }
}
