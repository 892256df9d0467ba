package fi.hs.android.audioservice.koin

import com.fenravo.android.koin.SnapModule
import com.fenravo.android.koin.snapModule
import fi.hs.android.audioservice.AudioServiceBindingHandlerImpl
import fi.hs.android.audioservice.AudioServiceStatusImpl
import fi.hs.android.common.api.audio.AudioServiceBindingHandler
import fi.hs.android.common.api.audio.AudioServiceStatus

/**
 * The playing state shared by the audio service and the player screens, and the handler of their
 * player controls.
 */
val audioServiceModule: SnapModule
    get() = snapModule {
        single<AudioServiceStatus> { AudioServiceStatusImpl() }
        single<AudioServiceBindingHandler> { AudioServiceBindingHandlerImpl() }
    }
