/*
 * Builds a UrlUtils that turns URL templates chosen by backend flavor into FinalUrl values through
 * TemplateUrlHandler. The flavor comes from the settings' flavor observable mapped through
 * FlavorMapper, and the user id comes from the profile-id-or-anonymous-id observable. The one-shot
 * methods read both values through delegated properties when they are called. The observable
 * methods join the two observables and build a URL from each flavor and id pair they receive. The
 * Opt variants give null when the endpoint getter has no template for the flavor.
 */
package fi.hs.android.common.network

import android.content.Context
import fi.hs.android.common.profileIdOrAnonymousProfileIdObservable
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.Endpoints
import fi.hs.android.common.api.config.getEndpoints
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.UrlUtils
import fi.hs.android.common.api.providers.ConsentProvider
import fi.hs.android.common.api.settings.Settings
import info.ljungqvist.yaol.Observable

fun urlUtils(
    consentProvider: ConsentProvider,
    safe: Safe,
    settings: Settings,
    context: Context
): UrlUtils = object : CookieConsentHandler(consentProvider), UrlUtils {

    private val profileIdOrAnonymousProfileIdObservable = context.profileIdOrAnonymousProfileIdObservable(safe)
    // Delegated to the observable, so the synchronous methods read its current value at call time
    // instead of subscribing.
    val profileIdOrAnonymousProfileId by profileIdOrAnonymousProfileIdObservable

    private val flavorObservable: Observable<BackendFlavor> = settings.backendFlavorObservable.map(FlavorMapper(context))
    val flavor by flavorObservable

    private val templateUrlHandler = TemplateUrlHandler(context)

    override fun getFlavoredUrl(
        rawUrl: (BackendFlavor) -> String,
        params: Set<Pair<String, String>>
    ): FinalUrl = templateUrlHandler.formatUrl(
        rawUrl(flavor),
        params,
        flavor,
        safe
    ) {
        // The id is passed as a function, so it is read only if formatUrl invokes it.
        profileIdOrAnonymousProfileId
    }

    override fun getFlavoredUrl(
        params: Set<Pair<String, String>>,
        rawUrlGetter: (Endpoints) -> (BackendFlavor) -> String
    ): FinalUrl = templateUrlHandler.formatUrl(
        rawUrlGetter(context.getEndpoints())(flavor),
        params,
        flavor,
        safe
    ) {
        profileIdOrAnonymousProfileId
    }

    override fun getFlavoredUrlOpt(
        params: Set<Pair<String, String>>,
        rawUrlGetter: (Endpoints) -> (BackendFlavor) -> String?
    ): FinalUrl? {
        // A null template ends the call here and returns null without formatting anything.
        return rawUrlGetter(context.getEndpoints())(flavor)?.let { url ->
            templateUrlHandler.formatUrl(
                template = url,
                params = params,
                backendFlavor = flavor,
                safe = safe
            ) {
                profileIdOrAnonymousProfileId
            }
        }
    }

    // The userIdFn returns the id delivered with this join step, not whatever the delegated
    // property holds later.
    override fun getFlavoredUrlObservable(
        rawUrl: (BackendFlavor) -> String,
        params: Set<Pair<String, String>>
    ): Observable<FinalUrl> = flavorObservable.join(profileIdOrAnonymousProfileIdObservable) { flavor, id ->
        templateUrlHandler.formatUrl(
            template = rawUrl(flavor),
            params = params,
            backendFlavor = flavor,
            safe = safe,
            userIdFn = { id }
        )
    }

    // Here the endpoints are looked up again each time the join delivers a new pair.
    override fun getFlavoredUrlObservable(
        params: Set<Pair<String, String>>,
        rawUrlGetter: (Endpoints) -> (BackendFlavor) -> String
    ): Observable<FinalUrl> =
        flavorObservable.join(profileIdOrAnonymousProfileIdObservable) { flavor, id ->
            templateUrlHandler.formatUrl(
                template = rawUrlGetter(context.getEndpoints())(flavor),
                params = params,
                backendFlavor = flavor,
                safe = safe,
                userIdFn = { id }
            )
        }

    override fun getFlavoredUrlOptObservable(
        params: Set<Pair<String, String>>,
        rawUrlGetter: (Endpoints) -> (BackendFlavor) -> String?
    ): Observable<FinalUrl?> {
        // Unlike the method above, the endpoints are resolved once, when this observable is
        // created, and that getter is reused for every pair.
        val getter = rawUrlGetter(context.getEndpoints())
        return flavorObservable.join(profileIdOrAnonymousProfileIdObservable) { flavor, id ->
            getter(flavor)?.let { url ->
                templateUrlHandler.formatUrl(
                    template = url,
                    params = params,
                    backendFlavor = flavor,
                    safe = safe,
                    userIdFn = { id }
                )
            }
        }
    }
}
