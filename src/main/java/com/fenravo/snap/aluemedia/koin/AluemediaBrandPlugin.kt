package com.fenravo.snap.aluemedia.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.snap.aluemedia.aluemediaLaunchProvider
import fi.hs.android.common.api.launch.Launch
import fi.hs.android.settings.SettingsProvider
import fi.fenravo.snap.app.BrandPlugin
import org.koin.core.scope.Scope

/**
 * The Aluemedia brand: its Koin module (launch steps, settings list, ads, push topics, dummy
 * saved-articles and tag services, the component provider).
 */
class AluemediaBrandPlugin : BrandPlugin {
    override val koinModules: List<SnapModule> get() = listOf(getKoinModule())
}

/**
 * The brand's splash-screen steps.
 */
fun launch(): Launch = aluemediaLaunchProvider()

/**
 * The brand's settings list, built from the scope's context and build config.
 */
fun settingsProvider(scope: Scope): SettingsProvider = scope.settingsProvider()
