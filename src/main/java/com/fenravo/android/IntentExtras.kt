package com.fenravo.android

import android.content.Intent
import android.os.Parcelable
import java.io.Serializable

/**
 * An enum extra stored as its ordinal (like Bundle.putEnum). Reading a missing extra throws
 * MandatoryIntentExtraMissing.
 */
inline fun <reified T : Enum<T>> intentEnum(key: String? = null) = KeyValueDelegateProvider<Intent, T>(
    { name -> getIntExtra(name, -1).takeIf { it >= 0 }?.let { enumValues<T>()[it] } ?: throw MandatoryIntentExtraMissing(name) },
    { name, value -> putExtra(name, value.ordinal) },
    key
)

/**
 * Reading a missing extra throws MandatoryIntentExtraMissing.
 */
@Suppress("UNCHECKED_CAST", "DEPRECATION")
fun <T : Serializable> intentSerializable(key: String? = null) = KeyValueDelegateProvider<Intent, T>(
    { name -> getSerializableExtra(name) as T? ?: throw MandatoryIntentExtraMissing(name) },
    { name, value -> putSerializableExtra(name, value) },
    key
)

/**
 * A missing extra reads as null; writing null stores a null extra.
 */
@Suppress("DEPRECATION")
fun <T : Parcelable> intentParcelableOpt(key: String? = null) = KeyValueDelegateProvider<Intent, T?>(
    { name -> getParcelableExtra(name) },
    { name, value -> putParcelableExtra(name, value) },
    key
)
