package fi.hs.android.dialogs.koin

import com.fenravo.android.koin.SnapModule

/** The Koin module of the dialogs: the DialogProvider. */
val dialogModule: SnapModule
    get() = getDialogModule()
