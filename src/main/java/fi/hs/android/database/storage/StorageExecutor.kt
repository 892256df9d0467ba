package fi.hs.android.database.storage

import mu.KLogger
import mu.KotlinLogging
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

internal val logger: KLogger = KotlinLogging.logger {}

/**
 * File work runs here, one task at a time and off the calling thread, so writes to the same
 * file keep their order.
 */
internal val executor: ExecutorService = Executors.newSingleThreadExecutor()
