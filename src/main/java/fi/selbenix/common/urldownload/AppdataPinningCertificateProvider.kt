/*
 * Builds, once per process, the public-key hashes used for pinning. It scans the Android CA store
 * for system certificates whose SHA-256 fingerprint equals an entry in the built-in list, caches
 * the matching certificates, then hashes each match's public key and caches that set too. Both
 * functions share one lock, and the key function reads through the certificate function, so either
 * may be called first.
 */
package fi.selbenix.common.urldownload

import fi.selbenix.common.Helpers
import fi.selbenix.common.Log
import java.security.KeyStore
import java.security.MessageDigest
import java.security.cert.X509Certificate

/**
 * Finds Android system certificates matching any of the given SHA256 fingerprints.
 */

@Synchronized
fun certificatesMatchingFingerprints() = foundCertificates ?: arrayListOf<X509Certificate>().also { result ->
    try {
        // AndroidCAStore is the Android provider for installed CA certificates, and loading it
        // with null arguments needs no stream or password. If getInstance or load throws, the
        // catch below logs it and an empty list is cached.
        KeyStore.getInstance("AndroidCAStore")?.also { keyStore ->
            keyStore.load(null, null)
            // Aliases of preinstalled CAs contain "system" while user-added ones do not, so only
            // preinstalled certificates are ever compared.
            keyStore.aliases().asSequence().forEach { alias ->
                if (alias.contains("system")) {
                    // A certificate that is not X509 makes this cast throw, which ends the whole
                    // scan at the catch below and keeps only the matches found so far.
                    val certificate = keyStore.getCertificate(alias) as X509Certificate
                    val fingerprint = certificateSha256Fingerprint(certificate)
                    // A null fingerprint means hashing failed and was logged, so that certificate
                    // is skipped.
                    if (fingerprint != null) {
                        // fingerprint matched, keep the certificate
                        fingerprints.find { it.contentEquals(fingerprint) }?.let {
                            result.add(certificate)
                        }
                    }
                }
            }
        }
    } catch (ex: Exception) {
        Log.error(ex)
    }

    // The result is cached even after an error, so later calls never repeat a failed scan.
    foundCertificates = result
}

/**
 * Both functions lock the same file-level monitor, so the call into
 * certificatesMatchingFingerprints re-enters the lock instead of blocking.
 */
@Synchronized
fun certificatePublicKeysMatchingFingerprints() = foundCertificatePublicKeys ?: run {
    val result = certificatesMatchingFingerprints().map {
        // Each matched certificate becomes the hash of its encoded public key, which is the form
        // CronetFactory passes to Cronet as a pin.
        Helpers.sha256Hash(it.publicKey.encoded)
    }.toSet()
    foundCertificatePublicKeys = result
    result
}

/**
 * Null until the first scan, and never reset afterwards, even when the list is empty.
 */
private var foundCertificates: List<X509Certificate>? = null

private var foundCertificatePublicKeys: Set<ByteArray>? = null

// SHA-256 fingerprints of the accepted system CA certificates
private val fingerprints = listOf(
    byteArrayOf(
        -114, -51, -26, -120, 79, 61, -121, -79, 18, 91, -93, 26, -61, -4, -79, 61, 112, 22, -34,
        127, 87, -52, -112, 79, -31, -53, -105, -58, -82, -104, 25, 110
    ),
    byteArrayOf(
        27, -91, -78, -86, -116, 101, 64, 26, -126, -106, 1, 24, -8, 11, -20, 79, 98, 48, 77,
        -125, -50, -60, 113, 58, 25, -61, -100, 1, 30, -92, 109, -76
    ),
    byteArrayOf(
        24, -50, 108, -2, 123, -15, 78, 96, -78, -29, 71, -72, -33, -24, 104, -53, 49, -48, 46,
        -69, 58, -38, 39, 21, 105, -11, 3, 67, -76, 109, -77, -92
    ),
    byteArrayOf(
        -29, 93, 40, 65, -98, -48, 32, 37, -49, -90, -112, 56, -51, 98, 57, 98, 69, -115, -91,
        -58, -107, -5, -34, -93, -62, 43, 11, -5, 37, -119, 112, -110
    ),
    byteArrayOf(
        22, -81, 87, -87, -10, 118, -80, -85, 18, 96, -107, -86, 94, -70, -34, -14, 42, -77, 17,
        25, -42, 68, -84, -107, -51, 75, -109, -37, -13, -14, 106, -21
    ),
    byteArrayOf(
        23, -109, -110, 122, 6, 20, 84, -105, -119, -83, -50, 47, -113, 52, -9, -16, -74, 109, 15,
        58, -29, -93, -72, 77, 33, -20, 21, -37, -70, 79, -83, -57
    ),
    byteArrayOf(
        82, -16, -31, -60, -27, -114, -58, 41, 41, 27, 96, 49, 127, 7, 70, 113, -72, 93, 126, -88,
        13, 91, 7, 39, 52, 99, 83, 75, 50, -76, 2, 52
    ),
    byteArrayOf(
        62, -112, -103, -75, 1, 94, -113, 72, 108, 0, -68, -22, -99, 17, 30, -25, 33, -6, -70, 53,
        90, -119, -68, -15, -33, 105, 86, 30, 61, -58, 50, 92
    ),
    byteArrayOf(
        67, 72, -96, -23, 68, 76, 120, -53, 38, 94, 5, -115, 94, -119, 68, -76, -40, 79, -106, 98,
        -67, 38, -37, 37, 127, -119, 52, -92, 67, -57, 1, 97
    ),
    byteArrayOf(
        -53, 60, -53, -73, 96, 49, -27, -32, 19, -113, -115, -45, -102, 35, -7, -34, 71, -1, -61,
        94, 67, -63, 20, 76, -22, 39, -44, 106, 90, -79, -53, 95
    ),
    byteArrayOf(
        49, -83, 102, 72, -8, 16, 65, 56, -57, 56, -13, -98, -92, 50, 1, 51, 57, 62, 58, 24, -52,
        2, 41, 110, -7, 124, 42, -55, -17, 103, 49, -48
    ),
    byteArrayOf(
        116, 49, -27, -12, -61, -63, -50, 70, -112, 119, 79, 11, 97, -32, 84, 64, -120, 59, -87,
        -96, 30, -48, 11, -90, -85, -41, -128, 110, -45, -79, 24, -49
    ),
    byteArrayOf(
        85, 47, 123, -36, -15, -89, -81, -98, 108, -26, 114, 1, 127, 79, 18, -85, -9, 114, 64,
        -57, -114, 118, 26, -62, 3, -47, -39, -46, 10, -56, -103, -120
    ),
    byteArrayOf(
        6, -121, 38, 3, 49, -89, 36, 3, -39, 9, -15, 5, -26, -101, -49, 13, 50, -31, -67, 36, -109,
        -1, -58, -39, 32, 109, 17, -68, -42, 119, 7, 57
    ),
    byteArrayOf(
        -53, -75, 34, -41, -73, -15, 39, -83, 106, 1, 19, -122, 91, -33, 28, -44, 16, 46, 125, 7,
        89, -81, 99, 90, 124, -12, 114, 13, -55, 99, -59, 59
    ),
    byteArrayOf(
        -106, -68, -20, 6, 38, 73, 118, -13, 116, 96, 119, -102, -49, 40, -59, -89, -49, -24, -93,
        -64, -86, -31, 26, -113, -4, -18, 5, -64, -67, -33, 8, -58
    )
)

/**
 * Hashes the certificate's full encoded form, the value compared against the fingerprint list.
 * Returns null and logs if encoding or hashing fails.
 */
private fun certificateSha256Fingerprint(cert: X509Certificate): ByteArray? {
    return try {
      MessageDigest.getInstance("SHA-256").run {
          update(cert.encoded)
          digest()
      }
    } catch (ex: Exception) {
        Log.error(ex)
        null
    }
}
