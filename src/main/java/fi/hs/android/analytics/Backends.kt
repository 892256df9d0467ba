package fi.hs.android.analytics

import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType

/**
 * The two groups an analytics event is sent to: Chartbeat alone (keyed by URL path) and every
 * other backend (keyed by the content id).
 */
object Backends {
    val CHARTBEAT_BACKEND: List<BackendType> = listOf(BackendType.CHARTBEAT)
    val OTHER_BACKENDS: List<BackendType> = BackendType.values().filterNot { it in CHARTBEAT_BACKEND }
}
