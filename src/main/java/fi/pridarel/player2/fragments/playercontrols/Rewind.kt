/*
 * The direction of a double-tap seek: backward or forward.
 */
package fi.pridarel.player2.fragments.playercontrols

enum class Rewind {
    BACK, FORWARD
}
