package fi.hs.android.settings.koin

import com.fenravo.android.koin.snapModule
import fi.hs.android.settings.SettingsSegment
import org.koin.androidx.viewmodel.dsl.viewModel

/**
 * The settings list of SettingsFragment, built from the brand's SettingsProvider.
 */
val settingsModule = snapModule {

    viewModel { SettingsSegment(get()) }
}
