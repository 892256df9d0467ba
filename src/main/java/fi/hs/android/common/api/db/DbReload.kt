@file:JvmName("DbReloadKt")

package fi.hs.android.common.api.db

import info.ljungqvist.yaol.Observable

/**
 * The reload callback of the result emitted last.
 */
fun Observable<out DbResult<Any?>>.getReload(): (Boolean) -> Unit = reload
