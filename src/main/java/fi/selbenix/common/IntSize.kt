/*
 * Holds an integer width and height, compared by value and Java-serializable.
 */
package fi.selbenix.common

import java.io.Serializable

data class IntSize(val width: Int, val height: Int) : Serializable
