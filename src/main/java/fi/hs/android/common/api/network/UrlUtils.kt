/*
 * Declares how FinalUrl values are built from Endpoints or raw URL strings, plus helpers that
 * build query-parameter sets. The default methods wrap plain strings into lambdas that ignore the
 * flavor and delegate to the abstract flavored methods, so implementers supply only those and the
 * cookie-consent methods. Parameters are a Set of string pairs, so an exact duplicate pair
 * collapses to one.
 */
package fi.hs.android.common.api.network

import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.Endpoints
import info.ljungqvist.yaol.Observable

interface UrlUtils {
    fun getFlavoredUrl(
        params: Set<Pair<String, String>>,
        rawUrlGetter: Endpoints.() -> (BackendFlavor) -> String
    ): FinalUrl

    fun getFlavoredUrl(rawUrlGetter: (BackendFlavor) -> String, params: Set<Pair<String, String>>): FinalUrl

    /**
     * The raw URL is wrapped in a lambda that ignores the BackendFlavor, so every flavor yields
     * the same address.
     */
    fun getUrl(rawUrl: String, params: Set<Pair<String, String>> = pageParams()): FinalUrl =
        getFlavoredUrl({ rawUrl }, params)

    /**
     * The double braces build an Endpoints receiver lambda that returns a flavor lambda; the
     * flavor is ignored and rawUrlGetter runs with Endpoints as receiver.
     */
    fun getUrl(params: Set<Pair<String, String>> = pageParams(), rawUrlGetter: Endpoints.() -> String): FinalUrl =
        getFlavoredUrl(params) { { rawUrlGetter() } }

    /**
     * Here the getter may return null, and the result type is nullable.
     */
    fun getFlavoredUrlOpt(
        params: Set<Pair<String, String>>,
        rawUrlGetter: Endpoints.() -> (BackendFlavor) -> String?
    ): FinalUrl?

    fun getUrlOpt(params: Set<Pair<String, String>> = pageParams(), rawUrlGetter: Endpoints.() -> String?): FinalUrl? =
        getFlavoredUrlOpt(params) { { rawUrlGetter() } }

    fun getFlavoredUrlObservable(
        params: Set<Pair<String, String>>,
        rawUrlGetter: Endpoints.() -> (BackendFlavor) -> String
    ): Observable<FinalUrl>

    fun getFlavoredUrlObservable(
        rawUrlGetter: (BackendFlavor) -> String,
        params: Set<Pair<String, String>>
    ): Observable<FinalUrl>

    fun getUrlObservable(rawUrl: String, params: Set<Pair<String, String>> = pageParams()): Observable<FinalUrl> =
        getFlavoredUrlObservable({ rawUrl }, params)

    fun getUrlObservable(
        params: Set<Pair<String, String>> = pageParams(),
        rawUrlGetter: Endpoints.() -> String
    ): Observable<FinalUrl> =
        getFlavoredUrlObservable(params) { { rawUrlGetter() } }

    fun getFlavoredUrlOptObservable(
        params: Set<Pair<String, String>>,
        rawUrlGetter: Endpoints.() -> (BackendFlavor) -> String?
    ): Observable<FinalUrl?>

    fun getUrlOptObservable(
        params: Set<Pair<String, String>> = pageParams(),
        rawUrlGetter: Endpoints.() -> String?
    ): Observable<FinalUrl?> =
        getFlavoredUrlOptObservable(params) { { rawUrlGetter() } }

    fun addCookieConsent(url: String): String
    fun addCookieConsent(url: FinalUrl): FinalUrl
}

fun pageParams() = emptySet<Pair<String, String>>()
/**
 * Values are turned into text with toString, e.g. "page" to 2 becomes ("page", "2"); one key with
 * two different values stays as two entries.
 */
fun pageParams(vararg input: Pair<String, Any>): Set<Pair<String, String>> =
    input.map { it.first to it.second.toString() }.toSet()

/**
 * Pairs with a null value are dropped, e.g. ("a" to null, "b" to 1) gives {("b", "1")}.
 */
fun pageParamsOfNotNull(vararg input: Pair<String, Any?>): Set<Pair<String, String>> =
    input.mapNotNull { (key, value) -> value?.let { key to it.toString() } }.toSet()

/**
 * Returns a new set; an identical pair already present is not added twice.
 */
fun Set<Pair<String, String>>.addParam(param: Pair<String, Any>): Set<Pair<String, String>> = this + (param.first to param.second.toString())
