package fi.selbenix.maggio.reader.model

import android.content.Context
import fi.selbenix.ads.SlotAdFlight

/** A slot ad flight placed after the given page of an issue. */
class SlotAdInfo(val flight: SlotAdFlight, val pageIndex: Int)

object VariantConfigurator {
    /** The package variants this device shows, best first; sent as accepted_variants when asking download info. */
    @JvmStatic
    fun buildPrioritizedSupportedVariantsList(context: Context): Array<String> = arrayOf("webp", "jpg")
}
