@file:JvmName("ReleaseCardKt")

package fi.hs.android.remoteconfig.model

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

private val type: Class<ReleaseCard>
    get() = ReleaseCard::class.java

/**
 * A null result from parseJson gives an all-null card, so callers never receive null.
 */
internal fun Parser.releaseCard(): RemoteConfig.ReleaseCard = parseJson(Key.RELEASE_CARD, type)
    ?: ReleaseCard(text = null, title = null, buttonText = null, buttonUrl = null)
