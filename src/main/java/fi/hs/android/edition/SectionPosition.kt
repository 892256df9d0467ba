/*
 * Marks a position in the edition by the id of its lane.
 */
package fi.hs.android.edition

data class SectionPosition(val laneId: Long) : PositionMarker() {

}
