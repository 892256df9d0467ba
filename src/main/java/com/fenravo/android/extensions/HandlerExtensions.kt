/*
 * Puts the delay first so a trailing lambda or Runnable can follow.
 */
package com.fenravo.android.extensions

import android.os.Handler

fun Handler.postDelayed(delayed: Long, r: Runnable): Boolean = postDelayed(r, delayed)

fun Handler.postDelayed(delayed: Long, r: () -> Unit): Boolean = postDelayed(r, delayed)
