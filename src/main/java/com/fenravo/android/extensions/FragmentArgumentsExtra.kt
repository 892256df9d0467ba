package com.fenravo.android.extensions

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.fenravo.android.KeyValueDelegateProvider
import java.io.Serializable

/**
 * Stores the enum as its ordinal; read it back with getInt.
 */
fun <T : Enum<T>> Bundle.putEnum(key: String, value: T) = putInt(key, value.ordinal)

/**
 * An enum fragment argument stored as its ordinal.
 */
inline fun <reified T : Enum<T>> argumentEnum(): KeyValueDelegateProvider<Fragment, T> =
    argument({ enumValues<T>()[getInt(it)] }, { name, value -> putEnum(name, value) })

@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T : Serializable> argumentSerializable(): KeyValueDelegateProvider<Fragment, T> =
    argument({ getSerializable(it) as T }, { name, value -> putSerializable(name, value) })

fun <T : Serializable> intentSerializable(key: String? = null) = com.fenravo.android.intentSerializable<T>(key)

val Fragment.lifecycleActivity: FragmentActivity? get() = activity

/**
 * Like argument(getValue, setValue), with plain (bundle, key) lambdas and an optional fixed key.
 */
fun <T : Any> argument(
    get: (Bundle, String) -> T,
    set: (Bundle, String, T) -> Unit,
    key: String? = null
): KeyValueDelegateProvider<Fragment, T> = KeyValueDelegateProvider(
    { name -> get(requireArguments(), name) },
    { name, value -> set(getOrCreateArguments(), name, value) },
    key
)
