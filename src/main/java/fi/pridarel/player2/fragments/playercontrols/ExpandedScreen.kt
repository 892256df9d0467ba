/*
 * The two layout states of the player controls: normal or expanded.
 */
package fi.pridarel.player2.fragments.playercontrols

enum class ExpandedScreen {
    NORMAL, EXPANDED
}
