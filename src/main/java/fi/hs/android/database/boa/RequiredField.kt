@file:JvmName("RequiredField")

package fi.hs.android.database.boa

// The same check as T?.required, with the value as argument: tag names the part type and field
// the JSON field.
internal fun <T> required(value: T?, tag: String, field: String): T? = value.required(tag, field)
