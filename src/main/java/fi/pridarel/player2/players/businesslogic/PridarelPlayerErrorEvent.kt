/*
 * Module-specific player error, passing type, message and throwable to PlayerErrorEvent.
 */
package fi.pridarel.player2.players.businesslogic

import fi.pridarel.core.base.utils.PlayerErrorEvent

class PridarelPlayerErrorEvent(type: PlayerErrorEvent.Type, message: String = "", throwable: Throwable? = null) :
    PlayerErrorEvent(type, message, throwable)
