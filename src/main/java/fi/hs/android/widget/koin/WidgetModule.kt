package fi.hs.android.widget.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule

/**
 * The home-screen widget's data. Its DataHandler is not in the tree yet, so nothing is bound.
 */
val widgetModule: SnapModule
    get() = snapModule {
    }
