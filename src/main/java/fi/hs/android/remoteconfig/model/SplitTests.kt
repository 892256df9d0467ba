/*
 * Turns the raw split-test list from remote config into a RemoteConfig.SplitTests that answers
 * which variant of each test is active. Raw tests are indexed once by name, with each variant's
 * share converted into a range of cumulative share numbers, and the random choice inside that
 * range is left to SplitTest. The personalized front page test is the one exception: while its
 * setting is enabled, the user's opt-in or opt-out mode in Settings overrides the random choice.
 * Fully qualified names join test and variant, and the String extensions at the end split them
 * apart again.
 */
package fi.hs.android.remoteconfig.model

import com.fenravo.android.orThrowIfDebug
import com.squareup.moshi.Types
import fi.hs.android.common.api.AppRandom
import fi.hs.android.common.api.config.RemoteConfig
import fi.hs.android.common.api.settings.Settings
import fi.hs.android.remoteconfig.Key
import fi.hs.android.remoteconfig.Parser

internal typealias SplitTestsRaw = List<SplitTestRaw>

/**
 * Builds the Moshi type List<SplitTestRaw> again on each access, for parsing the SPLIT_TESTS key.
 */
private val type get() = Types.newParameterizedType(List::class.java, SplitTestRaw::class.java)

/**
 * A null result from parseJson becomes an empty list, so the object below then has no tests and
 * reports no variant as active.
 */
internal fun Parser.splitTestsRaw(): SplitTestsRaw = parseJson(Key.SPLIT_TESTS, type) ?: emptyList()

internal fun splitTests(
    appRandom: AppRandom,
    personalizedFrontPageSetting: RemoteConfig.PersonalizedFrontPageSetting,
    settings: Settings,
    splitTests: SplitTestsRaw
): RemoteConfig.SplitTests = object : RemoteConfig.SplitTests {

    // Raw tests without a name are dropped. If two tests share a name, associateBy keeps the last
    // one.
    private val tests: Map<String, SplitTest> = splitTests
        .mapNotNull { raw ->
            raw.name?.let { name ->
                val totalShare = raw.variants.sumOf { it.share }
                // A missing randomIndex falls back to 0.
                val randomIndex = raw.randomIndex ?: 0
                // Each variant covers the inclusive range of its slice of the cumulative shares
                val variants = raw.variants
                    .map { it.name }
                    .zip(raw.variants.runningFold(0) { sum, variant -> sum + variant.share }.windowed(2))
                    .map { (variantName, bounds) -> SplitTest.Variant(variantName, bounds[0], bounds[1] - 1) }
                // For example, shares 20 and 30 give cumulative sums 0, 20 and 50, so the ranges
                // are 0..19 and 20..49 and totalShare is 50. A variant with share 0 gets an empty
                // range, such as 20..19.
                SplitTest(totalShare, name, randomIndex, variants)
            }
        }
        .associateBy(SplitTest::name)

    // This is null when the feature is disabled, when the mode is RANDOM, or when the configured
    // variant name for the mode is null. Otherwise it is the forced variant of the personalized
    // test, and it is re-read from settings on each access.
    private val optInOutVariant: Name?
        get() = personalizedFrontPageSetting
            .takeIf(RemoteConfig.PersonalizedFrontPageSetting::enabled)
            ?.run {
                val variantName = when (settings.personalizedFrontPageMode) {
                    Settings.PersonalizedFrontPageMode.RANDOM -> null
                    Settings.PersonalizedFrontPageMode.OPT_IN -> optedInVariantName
                    Settings.PersonalizedFrontPageMode.OPT_OUT -> optedOutVariantName
                }
                variantName?.let { Name.create(splitTestName, it) }
            }

    // Both public overloads build a Name and go through the private overload, so the opt-in and
    // opt-out rule applies to each of them.
    override fun isVariantActive(testName: String, variantName: String): Boolean =
        isVariantActive(Name.create(testName, variantName))

    override fun isVariantActive(fullyQualifiedVariantName: String): Boolean =
        isVariantActive(Name.create(fullyQualifiedVariantName))

    // For the personalized front page test, while the feature is enabled, an explicit opt-in or
    // opt-out picks the variant. Otherwise the randomized split is used, as all other tests do.
    private fun isVariantActive(name: Name): Boolean =
        if (name.test == personalizedFrontPageSetting.splitTestName && personalizedFrontPageSetting.enabled) {
            when (settings.personalizedFrontPageMode) {
                Settings.PersonalizedFrontPageMode.RANDOM -> isRandomizedVariantActive(name)
                Settings.PersonalizedFrontPageMode.OPT_IN -> personalizedFrontPageSetting.optedInVariantName == name.variant
                Settings.PersonalizedFrontPageMode.OPT_OUT -> personalizedFrontPageSetting.optedOutVariantName == name.variant
            }
        } else isRandomizedVariantActive(name)

    // This is false for any test name missing from the config. Otherwise it compares the variant
    // name against whatever randomizedVariant picks.
    private fun isRandomizedVariantActive(name: Name): Boolean =
        tests[name.test]?.randomizedVariant(appRandom)?.name == name.variant

    // This is recomputed on each access and has one entry per parsed test. A forced opt-in or
    // opt-out variant replaces the random one only for the personalized test, and only if that
    // test exists in the config.
    override val activeFullyQualifiedVariantNames: List<String> get() = tests.map { (testName, test) ->
        val variantName = optInOutVariant
            ?.takeIf { it.test == testName }
            ?.variant
            ?: test.randomizedVariant(appRandom).name
        Name.create(testName, variantName).fullyQualified
    }

}

/**
 * This is the text before the first dot, or the whole string if there is no dot.
 */
internal val String.testName get() = split(".")[0]

/**
 * This is only the segment between the first and second dot, so "a.b.c" gives "b". A string with
 * no dot is passed to orThrowIfDebug with a message and an empty-string fallback.
 */
internal val String.variantName get() = split(".")
    .elementAtOrNull(1)
    .orThrowIfDebug("$this is invalid fully qualified split test variant name") { "" }
