/*
 * Pairs a marker and authenticated flag with a per-BackendFlavor base URL.
 */
package fi.hs.android.common.network

import fi.hs.android.common.api.config.BackendFlavor

internal data class Domain(
    val marker: String,
    val authenticated: Boolean,
    val baseUrl: (BackendFlavor) -> String,
)
