/*
 * Builds backend URL strings from Android string resources, picking the resource for the given
 * BackendFlavor through stringByFlavor. Base URLs are the BOA domain followed by a path resource,
 * and the domain-named accessors below only forward to those results.
 */
package fi.hs.android.common.api.config

import android.content.Context
import androidx.annotation.StringRes
import fi.hs.android.common.api.R

/**
 * Functions that return the various backends of the app, depending on flavor
 * used.
 */
class BackendBaseUrls(val context: Context) {

    fun boaDomain(flavor: BackendFlavor): String =
        context.stringByFlavor(flavor, R.string.backend_boa_dev, R.string.backend_boa_test, R.string.backend_boa_qa, R.string.backend_boa_prod)

    /**
     * Plain concatenation with no separator, so the domain and path resources must supply any
     * slash between them.
     */
    fun boaBaseUrl(flavor: BackendFlavor, @StringRes path: Int): String = boaDomain(flavor) + context.getString(path)

    fun boa(flavor: BackendFlavor): String = boaBaseUrl(flavor, R.string.backend_boa_base_path)
    fun safe(flavor: BackendFlavor): String = boaBaseUrl(flavor, R.string.backend_safe_base_path)
    fun safeV2(flavor: BackendFlavor): String = boaBaseUrl(flavor, R.string.backend_safe_base_path_v2)

    fun userAnalytics(flavor: BackendFlavor): String = context.stringByFlavor(
        flavor,
        R.string.backend_user_analytics_dev,
        R.string.backend_user_analytics_test,
        R.string.backend_user_analytics_qa,
        R.string.backend_user_analytics_prod,
    )

    /**
     * These accessors add no logic: safeDomain, safeRefreshDomain and safeAuthenticatedDomain all
     * return safe(flavor), path included, and boaAuthenticatedDomain equals boaDomain.
     */
    fun boaAuthenticatedDomain(flavor: BackendFlavor): String = boaDomain(flavor)
    fun safeDomain(flavor: BackendFlavor): String = safe(flavor)
    fun safeV2Domain(flavor: BackendFlavor): String = safeV2(flavor)
    fun safeRefreshDomain(flavor: BackendFlavor): String = safe(flavor)
    fun safeAuthenticatedDomain(flavor: BackendFlavor): String = safe(flavor)
    fun uaDomain(flavor: BackendFlavor): String = userAnalytics(flavor)
}
