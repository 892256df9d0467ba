/*
 * Reads the personalized front page setting from remote config JSON and keeps it only when it is
 * enabled and the split test with the same name, among the given raw split tests, has exactly two
 * variants named as its opted-in or opted-out variant. In every other case, including a missing
 * setting, a setting with enabled = false is returned.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.isNotNull
import com.fenravo.android.orThrowIfDebug
import com.squareup.moshi.JsonClass

import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

@JsonClass(generateAdapter = true)
data class PersonalizedFrontPageSetting(
    override val enabled: Boolean,
    override val splitTestName: String = "",
    override val optedInVariantName: String = "",
    override val optedOutVariantName: String = "",
) : RemoteConfig.PersonalizedFrontPageSetting

internal fun Parser.personalizedFrontPageSetting(
    splitTestsRaw: List<SplitTestRaw>,
): RemoteConfig.PersonalizedFrontPageSetting = parseJson<PersonalizedFrontPageSetting>(
    key = Key.PERSONALIZED_FRONT_PAGE_SETTING,
    type = type,
)
    ?.takeIf {
        // A disabled setting fails the check at once, so the split tests are only searched for
        // enabled settings.
        if (!it.enabled) return@takeIf false

        splitTestsRaw
            .find { splitTest -> splitTest.name == it.splitTestName }
            ?.variants
            ?.filter { variant ->
                variant.name in listOf(
                    it.optedInVariantName,
                    it.optedOutVariantName,
                )
            }
            ?.takeIf { variants -> variants.size == 2 }
            .orThrowIfDebug("Invalid personalized front page configuration") { null }
            .isNotNull()
    }
    ?: PersonalizedFrontPageSetting(enabled = false)

private val type: Class<PersonalizedFrontPageSetting>
    get() = PersonalizedFrontPageSetting::class.java
