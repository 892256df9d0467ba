/*
 * Adds a post() shortcut that sends one shared empty body.
 */
package fi.hs.android.common.network

import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

private val EMPTY_REQUEST = ByteArray(0).toRequestBody()

fun Request.Builder.post() = post(EMPTY_REQUEST)
