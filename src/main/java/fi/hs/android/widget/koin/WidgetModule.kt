package fi.hs.android.widget.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.widget.DataHandler
import fi.hs.android.widget.DataHandlerImpl
import org.koin.android.ext.koin.androidContext

/**
 * The home-screen widget's data, one DataHandler for the widget provider and its list services.
 */
val widgetModule: SnapModule
    get() = snapModule {
        single<DataHandler> { DataHandlerImpl(androidContext(), get(), get(), get()) }
    }
