/*
 * Defines the JSON payload for one batch of personalization impressions and the builder that
 * collects and sends it. Builder.addImpression appends an Impression for each item shown longer
 * than MIN_DURATION_FOR_IMPRESSION. sendImpressions then reads per-user details at send time
 * (profile, location codes, subscriptions, login state), turns the batch into JSON with Moshi and
 * posts it to the engine's impressions URL. Brand, viewport size and the adapter are fixed when
 * the builder is created, while the impression list is its only mutable state.
 */
package fi.hs.android.analytics.personalization

import android.content.Context
import com.fenravo.android.extensions.isNumeric
import com.fenravo.android.extensions.logv
import com.fenravo.android.extensions.sequenceOfNotNull
import com.fenravo.android.time.Duration
import com.fenravo.android.time.Timestamp
import com.fenravo.android.time.seconds
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import fi.hs.android.common.api.GlimrHelper
import fi.hs.android.common.api.analytics.ImpressionsDataBuilder
import fi.hs.android.common.api.auth.Safe
import fi.hs.android.common.api.model.PeAnalyticsMetadata
import fi.hs.android.common.api.network.MEDIA_TYPE_JSON
import fi.hs.android.common.api.network.Network
import fi.hs.android.common.api.network.finalUrl
import fi.hs.android.common.api.network.send
import okhttp3.CacheControl
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * On the wire profileId and visitId are named profileID and visitID, and county and city are
 * strings or null.
 */
@JsonClass(generateAdapter = true)
internal data class ImpressionsData(
  val brand: String,
  val deviceTime: Long,
  @Json(name = "profileID")
  val profileId: String,
  val source: String,
  val platform: String,
  val impressions: List<Impression>,
  val county: String?,
  val city: String?,
  val subscriptions: List<String>,
  val loggedIn: Boolean,
  val testGroup: String?,
  val viewportSize: String,
  @Json(name = "visitID")
  val visitId: String
) {

  /**
   * profileId is a function, so the current profile is read on each send rather than fixed at
   * construction.
   */
  internal class Builder(
    private val glimrHelper: GlimrHelper,
    moshi: Moshi,
    private val network: Network,
    private val personalizationAnalyticsEngine: PersonalizationAnalyticsEngine,
    private val safe: Safe,
    context: Context,
    override val source: String,
    private val testGroup: String?,
    @Json(name = "visitID")
    private val visitId: VisitId,
    @Json(name = "profileID")
    private val profileId: () -> String
  ) : ImpressionsDataBuilder {

    private val analyticsBrand = context.getAnalyticsBrand()
    private val viewportSize: String = context.viewportSize()
    private val impressionsDataAdapter = moshi.adapter<ImpressionsData>(ImpressionsData::class.java)

    /**
     * Each add builds a new list instead of mutating this one, so a list already passed to build
     * keeps its contents.
     */
    private var impressions: List<Impression> = emptyList()

    override fun addImpression(
      id: String,
      hasAccess: Boolean,
      duration: Duration,
      metadata: PeAnalyticsMetadata,
      click: Boolean
    ): Builder {
      // The comparison is strict: exactly one second is dropped, while 1.5 seconds is kept. The
      // start time is rebuilt as now minus duration, which assumes the item has just left the
      // screen.
      if (duration > MIN_DURATION_FOR_IMPRESSION) {
        impressions = impressions + sequenceOfNotNull(
            Impression.create(id, hasAccess, Timestamp.AbsoluteTime.now() - duration, duration, metadata,
                click)
        )
      }
      return this
    }

    override fun sendImpressions() {
      // Nothing is sent, not even an empty batch, when no impression passed the threshold.
      if (impressions.isNotEmpty()) {
        val data = build(
            profileId = profileId(),
            county = glimrHelper.countyCode?.takeIf { it.isNumeric() }?.toInt(),
            city = glimrHelper.cityCode?.takeIf { it.isNumeric() }?.toInt(),
            subscriptions = safe.subscriptions(),
            loggedIn = safe.isLoggedIn,
        )
        val json = impressionsDataAdapter.toJson(data).logv(logger) { "Impressions JSON: $it" }
        val body = json.toRequestBody(MEDIA_TYPE_JSON)
        val url = personalizationAnalyticsEngine.impressionsUrl
        val request = Request.Builder()
            .post(body)
            .finalUrl(url)
            .cacheControl(CacheControl.FORCE_NETWORK)
            .build()

        request.send(network)
      }
    }

    /**
     * The batch deviceTime is taken when build runs, apart from each impression's own deviceTime,
     * and platform is always "android".
     */
    fun build(
      profileId: String,
      county: Int?,
      city: Int?,
      subscriptions: List<String>,
      loggedIn: Boolean,
    ) = ImpressionsData(
        profileId = profileId,
        county = county?.toString(),
        city = city?.toString(),
        subscriptions = subscriptions,
        loggedIn = loggedIn,
        brand = analyticsBrand,
        deviceTime = Timestamp.AbsoluteTime.now().toUnix,
        impressions = impressions,
        platform = "android",
        source = source,
        viewportSize = viewportSize,
        testGroup = testGroup,
        visitId = visitId.value,
    )
  }
}

/**
 * An item must have been on screen longer than this to count as an impression.
 */
internal val MIN_DURATION_FOR_IMPRESSION: Duration = 1.seconds
