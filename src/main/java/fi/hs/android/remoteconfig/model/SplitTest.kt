/*
 * Picks a split test variant by scaling a seeded random double to maxRange. The first variant
 * whose inclusive range holds the result wins, and the call throws if none does.
 */
package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.AppRandom
import kotlin.random.Random
import kotlin.ranges.IntRange

data class SplitTest(
  val maxRange: Int,
  val name: String,
  val randomIndex: Int,
  val variants: Iterable<Variant>
) {

  data class Variant(
    val name: String,
    val lowerBound: Int,
    val upperBound: Int
  ) {

    val range = IntRange(lowerBound, upperBound)

    fun isInBounds(value: Double, maxRange: Int): Boolean {
      // nextDouble gives a value in [0, 1), so 0.42 with maxRange 100 becomes 42 and matches a
      // variant spanning 40..49, since both bounds count.
      val intValue = (value * maxRange).toInt()
      return range.first <= intValue && intValue <= range.last
    }
  }

  fun randomizedVariant(random: AppRandom): Variant {
    return variants.first {
      it.isInBounds(randomByIndex(random, randomIndex), maxRange)
    }
  }

  // Seeds a generator from the app random and returns its value at the given index.
  fun randomByIndex(random: AppRandom, index: Int): Double {
    val rng = Random(random.long)
    return (0..index).map { rng.nextDouble() }.last()
  }
}
