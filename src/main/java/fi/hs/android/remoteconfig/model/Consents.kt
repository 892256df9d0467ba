/*
 * Holds the consent settings read from remote config: a privacy manager id and how often consent
 * is refreshed.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.time.Duration
import com.fenravo.android.time.minutes
import dev.drewhamilton.poko.Poko
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

@Poko
class Consents(
    override val privacyManagerId: String,
    override val refreshInterval: Duration
) : RemoteConfig.Consents

/**
 * The id has no fallback here, while a missing refresh interval falls back to 30 minutes; the
 * class itself declares no defaults.
 */
internal fun Parser.consents(): RemoteConfig.Consents = Consents(
    parseString(Key.CONSENT_PRIVACY_MANAGER_ID),
    parseDuration(Key.CONSENT_REFRESH_INTERVAL, default = 30.minutes)
)
