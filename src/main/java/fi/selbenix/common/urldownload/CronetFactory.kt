/*
 * Creates Cronet engines with HTTP/2 and Brotli enabled. On the first call it picks between the
 * Play Services Cronet provider and the bundled Java provider, and it reuses that choice
 * afterwards. Unless pinning is disabled, the engine pins two hosts to the public-key hashes from
 * certificatePublicKeysMatchingFingerprints, and a disk cache is added when a directory and a size
 * are given. create is synchronized, so concurrent first calls do not both try to install the
 * provider.
 */
package fi.selbenix.common.urldownload

import android.content.Context
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.net.CronetProviderInstaller
import com.google.android.gms.tasks.Tasks
import fi.selbenix.common.Assertions
import fi.selbenix.common.Log
import java.io.File
import java.util.GregorianCalendar
import org.chromium.net.CronetEngine
import org.chromium.net.impl.JavaCronetProvider

object CronetFactory {

    /**
     * Null until the first create call, then holds whether the Play Services provider installed;
     * it is never reset.
     */
    private var usePlayCronetEngine: Boolean? = null

    @JvmOverloads
    @Synchronized
    fun create(
        context: Context,
        isCertificatePinningDisabled: Boolean,
        cacheDir: File? = null,
        cacheSize: Long? = null
    ): CronetEngine {
        Assertions.assertNotMainThread()

        val usePlayCronetEngine = usePlayCronetEngine ?: run {
            try {
                // Blocks until the Play Services install task finishes, which is why create must
                // not run on the main thread.
                Tasks.await(CronetProviderInstaller.installProvider(context))
                true
            } catch (e: Throwable) {
                Log.warn(e)
                // Any failure, repairable or not, falls back to the bundled Java provider, and
                // that fallback is remembered for later calls.
                if (e.cause is GooglePlayServicesRepairableException) {
                    Log.debug { "Google Play Services repairable. Not doing anything for now." }
                }
                false
            }
        }
        this.usePlayCronetEngine = usePlayCronetEngine

        return (if (usePlayCronetEngine) CronetEngine.Builder(context) else JavaCronetProvider(context).createBuilder())
            .enableHttp2(true)
            .enableBrotli(true)
            .also { builder ->
                if (!isCertificatePinningDisabled) {
                    // The same hash set pins both hosts, and the true argument extends each pin to
                    // their subdomains.
                    val appdataHashes = certificatePublicKeysMatchingFingerprints()
                    val pinExpiry = GregorianCalendar(2100, 0, 1).time
                    builder.addPublicKeyPins(
                        "vendor-site.example",
                        appdataHashes,
                        true,
                        pinExpiry
                    )

                    builder.addPublicKeyPins(
                        "vendor-app.example",
                        appdataHashes,
                        true,
                        pinExpiry
                    )
                }

                // The disk cache is enabled only when both a directory and a size are given, so
                // either one alone is ignored.
                if (cacheDir != null && cacheSize != null) {
                    cacheDir.ensureDirExists()
                    builder.setStoragePath(cacheDir.absolutePath)
                    builder.enableHttpCache(CronetEngine.Builder.HTTP_CACHE_DISK, cacheSize)
                }
            }
            .build()
    }
}
