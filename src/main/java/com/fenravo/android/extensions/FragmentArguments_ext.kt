/*
 * Builds Fragment argument delegate providers that read and write typed values in the fragment's
 * arguments Bundle by key. Each typed helper hands Bundle getter and setter lambdas to one of
 * three generic builders. The builders differ only when a value is missing: the required form
 * reads through requireArguments, the default form falls back to the default, and the optional
 * form yields null. Every setter writes through getOrCreateArguments, so assigning before any
 * arguments exist creates the Bundle.
 */
package com.fenravo.android.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import com.fenravo.android.KeyValueDelegateProvider

/**
 * Once arguments exist, a missing key reads as false here, because Bundle.getBoolean without a
 * default returns false.
 */
fun argumentBoolean(): KeyValueDelegateProvider<Fragment, Boolean> = argument({ getBoolean(it) }, { name, value -> putBoolean(name, value) })

fun argumentBoolean(default: Boolean): KeyValueDelegateProvider<Fragment, Boolean> = argument(default, { name, def -> getBoolean(name, def) }, { name, value -> putBoolean(name, value) })

fun argumentInt(): KeyValueDelegateProvider<Fragment, Int> = argument({ getInt(it) }, { name, value -> putInt(name, value) })

fun argumentInt(default: Int): KeyValueDelegateProvider<Fragment, Int> = argument(default, { name, def -> getInt(name, def) }, { name, value -> putInt(name, value) })

fun argumentLong(): KeyValueDelegateProvider<Fragment, Long> = argument({ getLong(it) }, { name, value -> putLong(name, value) })

/**
 * The !! throws when the key is absent or holds null.
 */
fun argumentString(): KeyValueDelegateProvider<Fragment, String> = argument({ getString(it)!! }, { name, value -> putString(name, value) })

fun argumentStringOpt(): KeyValueDelegateProvider<Fragment, String?> = argumentOpt({ getString(it) }, { name, value -> putString(name, value) })

fun <T : Any> argument(
	getValue: Bundle.(key: String) -> T,
	setValue: Bundle.(key: String, value: T) -> Unit
): KeyValueDelegateProvider<Fragment, T> = KeyValueDelegateProvider(
	{ key -> getValue(requireArguments(), key) },
	{ key, value -> setValue(getOrCreateArguments(), key, value) })

fun <T : Any> argument(
	default: T,
	getValue: Bundle.(key: String, default: T) -> T?,
	setValue: Bundle.(key: String, value: T) -> Unit
): KeyValueDelegateProvider<Fragment, T> = KeyValueDelegateProvider(
	{ key -> arguments?.getValue(key, default) ?: default },
	{ key, value -> setValue(getOrCreateArguments(), key, value) })

fun <T> argumentOpt(
	getValue: Bundle.(key: String) -> T,
	setValue: Bundle.(key: String, value: T) -> Unit
): KeyValueDelegateProvider<Fragment, T?> = KeyValueDelegateProvider(
	{ key -> arguments?.takeIf { it.containsKey(key) }?.getValue(key) },
	{ key, value ->
		getOrCreateArguments().apply {
			// A null assignment removes the key, so the containsKey check in the getter then
			// yields null again.
			if (value == null) {
				remove(key)
			} else {
				setValue(key, value)
			}
		}
	})
