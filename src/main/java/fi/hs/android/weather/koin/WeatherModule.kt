package fi.hs.android.weather.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule

/**
 * The forecast for the user's place, shown in the toolbar, the weather page and the widget.
 */
val weatherModule: SnapModule
    get() = snapModule {
        single(definition = WeatherProviderDefinition)
    }
