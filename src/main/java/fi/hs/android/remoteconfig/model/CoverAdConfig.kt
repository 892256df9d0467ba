/*
 * Holds cover ad settings, read from JSON by CoverAdConfigJsonAdapter. placementSuffix and sizes
 * are required, and the other fields fall back to off, zero seconds and ten seconds.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import com.fenravo.android.time.seconds
import com.squareup.moshi.JsonClass
import dev.drewhamilton.poko.Poko
import fi.hs.android.common.api.config.RemoteConfig

@JsonClass(generateAdapter = true)
@Poko
class CoverAdConfig(
    override val placementSuffix: String,
    override val sizes: Set<SizeImpl>,
    override val enabled: Boolean = false,
    override val closeButtonDelay: Duration = 0.seconds,
    override val autoCloseDelay: Duration = 10.seconds
) : RemoteConfig.Ads.CoverAdConfig
