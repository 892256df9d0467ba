/*
 * Keeps ad flights keyed by page index in a ViewModel, so they survive fragment recreation;
 * setting an index replaces its flight.
 */
package fi.hs.android.richiead

import androidx.lifecycle.ViewModel
import fi.selbenix.ads.SlotAdFlight

/**
 * Caches ad flights by page index.
 */
public class RichieAdCacheViewModel : ViewModel() {
  private val map: MutableMap<Int, SlotAdFlight> = mutableMapOf()

  public operator fun set(index: Int, ad: SlotAdFlight) {
    map[index] = ad
  }

  public operator fun get(index: Int): SlotAdFlight? = map[index]
}
