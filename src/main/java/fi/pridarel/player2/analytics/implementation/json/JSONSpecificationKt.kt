@file:JvmName("JSONSpecificationKt")

package fi.pridarel.player2.analytics.implementation.json

/**
 * Removes every "m." and then every "i." anywhere in the string, not only at the start. For
 * example, "m.title" becomes "title".
 */
fun String.stripEventPrefixes(): String {
    return this.replace("m.", "").replace("i.", "")
}
