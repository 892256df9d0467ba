/*
 * Splits total into amount near-equal parts, the last ones larger: 7 into 3 gives [2, 2, 3].
 */
package com.fenravo.android.extensions

fun splitToEvenParts(total: Int, amount: Int): List<Int> =
		(0 until amount).map { index ->
			total / amount + if (index < amount - total % amount) 0 else 1
		}
