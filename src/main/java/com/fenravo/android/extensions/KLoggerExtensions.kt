/*
 * Logs a message built from the receiver at a chosen KLogger level and returns the receiver
 * unchanged, so logging can sit inside an expression chain; msg is wrapped in a lambda for the
 * logger.
 */
package com.fenravo.android.extensions

import mu.KLogger

fun <T> T.log(logger: KLogger, e: Throwable?, log: KLogger.(Throwable?, () -> Any?) -> Unit, msg: (T) -> Any?): T =
	also { log(logger, e) { msg(it) } }

fun <T> T.logv(logger: KLogger, e: Throwable? = null, msg: (T) -> Any?): T = log(logger, e, { t, m -> trace(t, m) }, msg)

fun <T> T.logd(logger: KLogger, cause: Throwable? = null, msg: (T) -> Any?): T = log(logger, cause, { t, m -> debug(t, m) }, msg)

fun <T> T.logi(logger: KLogger, cause: Throwable? = null, debugMessage: (T) -> Any?): T = log(logger, cause, { t, m -> info(t, m) }, debugMessage)
