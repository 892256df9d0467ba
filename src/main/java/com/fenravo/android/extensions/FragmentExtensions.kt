/*
 * Gates fragment work on lifecycle state: a fragment counts as ready only with an activity, added,
 * not removing, and with a view.
 */
package com.fenravo.android.extensions

import android.content.Context
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenravo.android.runInUi
import mu.KotlinLogging

private val logger = KotlinLogging.logger {}

fun Fragment.isAttachedToActivityAndViewIsCreated(): Boolean =
	lifecycleActivity != null && isAdded && !isRemoving && view != null

fun Fragment.runInUiIfAttached(delay: Long = 0, f: () -> Unit) {
	// The check sits inside the posted block, so it reflects state after the delay, not at call
	// time.
	runInUi(delay) {
		if (isAttachedToActivityAndViewIsCreated()) {
			f()
		}
	}
}

fun <T> Fragment.ifContext(body: (Context) -> T): T? = context?.let(body)

fun <T> Fragment.whenAttachedToActivityAndViewIsCreated(body: Context.() -> T): T? =
	context?.takeIf { isAttachedToActivityAndViewIsCreated() }?.body()

fun Fragment.getOrCreateArguments(): Bundle = arguments ?: Bundle().also { arguments = it }
