/*
 * Reads the release card from remote config JSON and exposes it through RemoteConfig.ReleaseCard,
 * with every field optional.
 */
package fi.hs.android.remoteconfig.model

import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

@JsonClass(generateAdapter = true)
internal data class ReleaseCard(
    override val text: String?,
    override val title: String?,
    override val buttonText: String?,
    override val buttonUrl: String?
) : RemoteConfig.ReleaseCard

private val type: Class<ReleaseCard>
    get() = ReleaseCard::class.java

/**
 * A null parse result falls back to a card whose four fields are all null, so this function never
 * returns null.
 */
internal fun Parser.releaseCard(): RemoteConfig.ReleaseCard = parseJson(Key.RELEASE_CARD, type)
    ?: ReleaseCard(text = null, title = null, buttonText = null, buttonUrl = null)
