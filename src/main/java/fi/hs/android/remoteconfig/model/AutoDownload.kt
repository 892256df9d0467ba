/*
 * Builds the auto-download settings from remote config, with downloads on and a ten-minute maximum
 * delay as the class defaults.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import com.fenravo.android.time.minutes
import dev.drewhamilton.poko.Poko
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

@Poko
class AutoDownload(
    override val enabled: Boolean = true,
    override val maxDelay: Duration = 10.minutes
) : RemoteConfig.AutoDownload

/**
 * The enabled flag is parsed with no explicit fallback here, while a missing max delay falls back
 * to ten minutes.
 */
internal fun Parser.autoDownload(): RemoteConfig.AutoDownload = AutoDownload(
    parseBoolean(Key.AUTO_DOWNLOAD_ENABLED),
    parseDuration(Key.AUTO_DOWNLOAD_MAX_DELAY, default = 10.minutes)
)
