package fi.hs.android.database.boa

import com.fenravo.android.throwIfDebug

// Returns the receiver, or reports the missing argument through throwIfDebug when it is null.
fun <T> T?.required(objectTypeName: String, requiredField: String): T? =
    this ?: throwIfDebug("type '$objectTypeName', required argument '$requiredField' is missing") { null }
