/*
 * Turns an optional text setting into an EpaperAdPlacementMode, falling back to PREPLACED when it
 * is null or unrecognised.
 */
package fi.selbenix.editions.internal.ads

import fi.selbenix.common.Log

internal fun getEpaperAdPlacementMode(modeString: String?): EpaperAdPlacementMode {
    try {
        if (modeString != null) {
            // Upper-cases first, so any letter case matches.
            return EpaperAdPlacementMode.valueOf(modeString.uppercase())
        }
    } catch (exception: Exception) {
        Log.info("Unsupported ad placement mode $modeString")
    }
    return EpaperAdPlacementMode.PREPLACED
}
