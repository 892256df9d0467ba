/*
 * Turns URL templates into final URLs. A leading marker such as "boa:" is swapped for the backend
 * domain of the given flavor, and brace placeholders are filled from built-in device and brand
 * values or caller parameters. Placeholders that were never filled are deleted, and the remaining
 * parameters are appended as query parameters. formatUrl calls applyDomain first, so placeholders
 * inside the resolved domain can also be substituted.
 */
package fi.hs.android.common.network

import android.content.Context
import android.net.Uri
import android.os.Build
import com.fenravo.android.extensions.logd
import fi.hs.android.common.R
import fi.hs.android.common.getSiteBrand
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.config.BackendFlavor
import fi.hs.android.common.api.config.getBackendBaseUrls
import fi.hs.android.common.api.network.FinalUrl
import fi.hs.android.common.api.network.toFinalUrl
import java.net.URLEncoder
import java.nio.charset.StandardCharsets
import mu.KotlinLogging

class TemplateUrlHandler(context: Context) {
    private val siteBrand = context.getSiteBrand()
    private val backendBaseUrls = getBackendBaseUrls(context)
    /**
     * Searched in order and the first matching marker wins. The deep-link entry resolves to the
     * app scheme plus ":/" whatever the flavor.
     */
    private val domains = listOf(
        Domain("boa:", false, backendBaseUrls::boaDomain),
        Domain("boa+authenticated:", true, backendBaseUrls::boaAuthenticatedDomain),
        Domain("safe:", false, backendBaseUrls::safeDomain),
        Domain("safeV2:", false, backendBaseUrls::safeV2Domain),
        Domain("safe+refresh:", false, backendBaseUrls::safeRefreshDomain),
        Domain("safe+authenticated:", true, backendBaseUrls::safeAuthenticatedDomain),
        Domain("ua:", false, backendBaseUrls::uaDomain),
        (context.getString(R.string.deep_link_scheme) + ":/").let { scheme -> Domain("deeplink:", false) { scheme } },
    )

    /**
     * Only the first occurrence of the prefix is replaced. A URL with no known marker comes back
     * unchanged.
     */
    fun applyDomain(rawUrl: String, flavor: BackendFlavor, safe: Safe): String {
        var finalUrl = rawUrl
        domains
            .firstOrNull { rawUrl.startsWith(it.marker) }
            ?.let { (prefix, addAuth, resolve) ->
                finalUrl = finalUrl.replaceFirst(prefix, resolve(flavor))
                // Authenticated domains always get the SNAP_AUTH query parameter
                safe.isLoggedInOrIsAnonymousUser.takeIf { addAuth }?.let {
                    // Rebuilding through Uri adds the parameter with "?" or "&" as needed.
                    finalUrl = Uri.parse(finalUrl).buildUpon()
                        .appendQueryParameter("SNAP_AUTH", "temporaryValue").toString()
                }
            }
        return finalUrl
    }

    fun formatUrl(
        template: String,
        params: Set<Pair<String, String>>,
        backendFlavor: BackendFlavor,
        safe: Safe,
        userIdFn: () -> String
    ): FinalUrl {
        // The domain is resolved before substitution, so the fold below sees the real host.
        val domainAppliedUrl = applyDomain(template, backendFlavor, safe)

        // Keys wrapped in braces are placeholders, and every other pair becomes a query parameter.
        val placeholder = params.filter { it.first.startsWith("{") && it.first.endsWith("}") }
        val queryParams = params.filterNot { it.first.startsWith("{") && it.first.endsWith("}") }
        // Built-ins come before the caller's placeholders. A caller "{brand}" is therefore
        // skipped, because the built-in has already replaced it. Providers run only for
        // placeholders present, so requireDeviceId and userIdFn may never be called. Example:
        // "boa:/a/{brand}/{x}" with ("{x}","1") and ("p","2") gives "<boa
        // domain>/a/<brand>/1?p=2".
        return setOf(
            "{deviceId}" to { requireDeviceId() },
            "{platform}" to { "android" },
            "{profileId}" to userIdFn,
            "{brand}" to { siteBrand },
            "{deviceVendor}" to { urlEncode(Build.MANUFACTURER) },
            "{deviceName}" to { urlEncode(Build.MODEL) },
            "{boaBaseUrl}" to { backendBaseUrls.boaDomain(backendFlavor) },
        )
            .plus(placeholder.map { (paramName, value) -> paramName to { value } })
            .filter { domainAppliedUrl.contains(it.first) }
            .fold(domainAppliedUrl) { acc, (paramName, valueProvider) ->
                if (acc.contains(paramName)) {
                    // Literal and case-sensitive, and it replaces every occurrence.
                    acc.replace(paramName, valueProvider(), false)
                } else {
                    acc
                }
            }
            .let { REMOVE_UNSET_TEMPLATE_PARAMS.replace(it, "") }
            .let(Uri::parse)
            .run {
                buildUpon().also { builder ->
                    queryParams.forEach { builder.appendQueryParameter(it.first, it.second) }
                }
            }.toString()
            .logd(logger) { "FormatURL: $template" }
            .toFinalUrl()
    }
}

/**
 * The non-greedy match removes "{a}x{b}" as two spans, which keeps the "x".
 */
val REMOVE_UNSET_TEMPLATE_PARAMS = "\\{.*?\\}".toRegex()
val logger = KotlinLogging.logger {}

fun urlEncode(value: String): String {
    // Uses form encoding, so spaces become "+".
    return URLEncoder.encode(value, StandardCharsets.UTF_8.name())
}
