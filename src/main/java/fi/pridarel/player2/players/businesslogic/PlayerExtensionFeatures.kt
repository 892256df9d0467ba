package fi.pridarel.player2.players.businesslogic

import fi.pridarel.core.base.rx2.DefaultValueSubject

/**
 * Player settings shared by every player: the playback speed (1.0 = normal).
 */
object PlayerExtensionFeatures {
    val playbackSpeed: DefaultValueSubject<Double> = DefaultValueSubject.create(1.0)
}
