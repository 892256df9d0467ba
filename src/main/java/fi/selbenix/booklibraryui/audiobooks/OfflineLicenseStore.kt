/*
 * Downloads, renews and removes offline DRM licenses for audiobook tracks using ExoPlayer's
 * OfflineLicenseHelper. Each track's key set id is kept as raw bytes in a file named after the
 * track Guid inside licenseDirectory, and that file is the only state the methods share. Disk and
 * DRM work runs on the background executor, and results from the Single methods are delivered on
 * the main-thread executor. The directory is created by a task that init queues on the background
 * executor. Every helper built by offlineLicenseHelper is released once its work finishes.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.net.Uri
import com.google.android.exoplayer2.drm.DefaultDrmSessionManager
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.drm.OfflineLicenseHelper
import com.google.android.exoplayer2.source.dash.DashUtil
import com.google.android.exoplayer2.upstream.HttpDataSource
import fi.selbenix.common.Assertions
import fi.selbenix.common.Guid
import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import fi.selbenix.common.Optional
import fi.selbenix.common.extensions.token
import fi.selbenix.common.shared.TokenProvider
import fi.selbenix.rxjava.Scheduler
import fi.selbenix.rxjava.Single
import fi.selbenix.rxjava.schedulers.Schedulers
import java.io.File
import java.net.URL
import java.util.concurrent.Executor

/**
 * Asynchronous CDM license download and management.
 */
class OfflineLicenseStore(
    private val licenseDirectory: File,
    private val httpDataSourceFactory: HttpDataSource.Factory,
    private val drmSessionManagerFactory: DrmSessionManagerFactory,
    private val tokenProvider: TokenProvider,
    private val backgroundExecutor: Executor,
    mainThreadExecutor: Executor
) {
    /**
     * Single chains do their work on backgroundScheduler and hand results to callers through
     * mainThreadScheduler.
     */
    private val backgroundScheduler: Scheduler = Schedulers.from(backgroundExecutor)
    private val mainThreadScheduler: Scheduler = Schedulers.from(mainThreadExecutor)

    init {
        // Creating the directory is queued so the constructor does no disk I/O on the caller's
        // thread. A failure is only logged, so later license writes may then fail.
        backgroundExecutor.execute {
            if (!licenseDirectory.exists() && !licenseDirectory.mkdirs()) {
                Log.warn { "Could not create license dir: $licenseDirectory" }
            }
        }
    }

    fun downloadLicense(track: Track, url: URL, token: String?): Single<Unit> {
        // Single.just evaluates its argument at once, so the helper and its DRM session manager
        // are built on the calling thread, before subscribeOn applies.
        return Single.just(offlineLicenseHelper(track.audioAsset, token))
            .map { helper ->
                var error: Exception? = null
                val license = try {
                    val httpDataSource = httpDataSourceFactory.createDataSource()
                    val manifest = DashUtil.loadManifest(httpDataSource, Uri.parse(url.toString()))
                    val representation =
                        DashUtil.loadFormatWithDrmInitData(httpDataSource, manifest.getPeriod(0))
                    representation?.let { helper.downloadLicense(it) }
                } catch (e: Exception) {
                    error = e
                    null
                } finally {
                    helper.release()
                }
                // license is null either because an exception was caught or because no DRM format
                // was found. The original exception is preferred when one exists.
                if (license == null) {
                    throw error ?: Exception("Could not get license")
                }
                val offlineLicenseFile = licenseFile(track.guid)
                // Overwrites any earlier license stored for this track.
                Helpers.saveBytesToDisk(offlineLicenseFile, license)
                Unit
            }
            .subscribeOn(backgroundScheduler)
            .observeOn(mainThreadScheduler)
    }

    /**
     * Gets a token first, then reads and possibly renews the stored license on the background
     * scheduler. The Optional is empty when no license file exists.
     */
    fun keySetId(trackGuid: Guid, audioAsset: AudioAsset): Single<Optional<ByteArray>> {
        return tokenProvider.token(
            TokenProvider.RequestReason.NoToken(),
            TokenProvider.TokenRequestTrigger.BOOK_DOWNLOAD
        )
            .observeOn(backgroundScheduler)
            .map { token ->
                val (keySetId, error) = keySetIdWithRenewal(trackGuid, audioAsset, token.value)
                // A thrown error makes the Single fail, even though a key set id may also have
                // been returned.
                error?.let { throw it }
                Optional(keySetId)
            }
            .observeOn(mainThreadScheduler)
    }

    private fun keySetIdWithRenewal(trackGuid: Guid, audioAsset: AudioAsset, token: String?): Pair<ByteArray?, Throwable?> {
        Assertions.assertNotMainThread()
        var keySetId = keySetIdBytes(trackGuid)
        var error: Exception? = null

        if (keySetId != null) {
            val helper = offlineLicenseHelper(audioAsset, token)
            try {
                // first is the license time left and second is the playback time left. For
                // example, (3600, 0) triggers a renewal because playback time has run out.
                var remaining = helper.getLicenseDurationRemainingSec(keySetId)
                Log.debug { "License duration remaining: ${remaining.first} seconds" }
                Log.debug { "Playback duration remaining: ${remaining.second} seconds" }
                val renew = remaining.first <= 0 || remaining.second <= 0
                if (renew) {
                    Log.debug { "Renewing license" }
                    keySetId = helper.renewLicense(keySetId)
                    remaining = helper.getLicenseDurationRemainingSec(keySetId)
                    Log.debug { "Updated license duration remaining: ${remaining.first} seconds" }
                    Log.debug { "Updated playback duration remaining: ${remaining.second} seconds" }

                    // The renewed id is persisted only after its remaining durations have been
                    // read successfully.
                    Helpers.saveBytesToDisk(licenseFile(trackGuid), keySetId)
                }
            } catch (e: Exception) {
                // The exception is returned rather than thrown, so the helper is still released in
                // the finally block.
                error = e
            } finally {
                helper.release()
            }
        }

        return keySetId to error
    }

    fun removeLicense(trackGuid: Guid) {
        backgroundExecutor.execute {
            // Existence is checked by loading the file's bytes. A missing license is only logged.
            if (keySetIdBytes(trackGuid) != null) {
                licenseFile(trackGuid).delete()
            } else {
                Log.warn { "No license found for track: $trackGuid" }
            }
        }
    }

    private fun offlineLicenseHelper(audioAsset: AudioAsset, token: String?): OfflineLicenseHelper {
        // The factory's result must be a DefaultDrmSessionManager, or this cast throws.
        return OfflineLicenseHelper(
            drmSessionManagerFactory.drmSessionManager(audioAsset, token, null) as DefaultDrmSessionManager,
            DrmSessionEventListener.EventDispatcher()
        )
    }

    private fun keySetIdBytes(trackGuid: Guid): ByteArray? {
        return Helpers.loadBytesFromDisk(licenseFile(trackGuid))
    }

    private fun licenseFile(trackGuid: Guid): File {
        return File(licenseDirectory, "${trackGuid}.license")
    }
}
