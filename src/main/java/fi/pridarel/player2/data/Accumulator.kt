/*
 * Keeps a running Long total that callers add to and reset; PlayerStatus uses it for buffering
 * time.
 */
package fi.pridarel.player2.data

class Accumulator {
    private var currentValue: Long = 0

    fun add(amount: Long) {
        currentValue += amount;
    }

    fun reset() {
        currentValue = 0;
    }

    fun getValue() = currentValue
}
