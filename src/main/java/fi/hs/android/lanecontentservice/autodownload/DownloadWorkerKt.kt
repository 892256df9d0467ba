package fi.hs.android.lanecontentservice.autodownload

import androidx.work.ListenableWorker

import com.google.common.util.concurrent.SettableFuture

import fi.hs.android.database.boa.FacsimileModel

import mu.KLogger
import mu.KotlinLogging

val logger: KLogger = KotlinLogging.logger {}

/**
 * Completes the work as successful; SettableFuture ignores any later set on the same future.
 */
fun SettableFuture<ListenableWorker.Result>.success() {
    set(ListenableWorker.Result.success())
}

fun autoDownloadFacsimile(guid: String): FacsimileModel? {
    return FacsimileModel(guid, "")
}
