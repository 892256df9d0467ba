/*
 * Builds ad providers from a margin and a width, then builds a per-activity provider that pairs an
 * AdProvider with an observable remote config.
 */
package fi.hs.android.common.api.providers

import androidx.appcompat.app.AppCompatActivity

import fi.hs.android.common.api.config.RemoteConfig

import info.ljungqvist.yaol.Observable

interface AdFactoryProvider {
    /**
     * Margin and width default to 0 when omitted.
     */
    fun createAdProvider(
        margin: Int = 0,
        width: Int = 0,
    ): AdProvider

    fun createAppNexusProvider(
        activity: AppCompatActivity,
        adProvider: AdProvider,
        config: Observable<out RemoteConfig>,
    ): AppNexusProvider
}
