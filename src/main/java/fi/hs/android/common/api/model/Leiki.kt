/*
 * Held as AdMetadata's nullable leiki field: six keyword string lists for ad targeting.
 */
package fi.hs.android.common.api.model

/**
 * Leiki content classification keywords.
 */
interface Leiki {
    val kwLoc: List<String>
    val kwComp: List<String>
    val kwInd: List<String>
    val kwCont: List<String>
    val kwIab2: List<String>
    val brandsf: List<String>
}
