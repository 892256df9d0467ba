/*
 * Exposes Event custom parameters as String? extension properties and fills the values that are
 * common to events. Each delegate reads and writes one key in the event's customParameters, so
 * each property below only names a key. addCommonValues sets those keys from Safe, the Context's
 * resources and the Engine singleton.
 */
package fi.hs.android.analytics

import android.content.Context
import com.fenravo.android.extensions.appVersionName
import com.fenravo.android.isNotNull
import com.fenravo.android.readWriteProperty
import fi.hs.android.common.api.auth.Safe
import fi.fenravo.kit.sanomakit_analytics_base.Engine
import fi.fenravo.kit.sanomakit_analytics_base.events.Event
import kotlin.properties.ReadWriteProperty

fun eventParameterDelegate(key: String): ReadWriteProperty<Event, String?> {

    return readWriteProperty(
        { event -> event.customParameters[key] as String? },
        { event, value -> event.addCustomParameter(key, value) }
    )
}

var Event.pageCategory by eventParameterDelegate("page.category.fullCategory")
var Event.source by eventParameterDelegate("page.pageInfo.source")
var Event.paywallStatus by eventParameterDelegate("page.pageInfo.paywallStatus")
var Event.byLine by eventParameterDelegate("page.pageInfo.editors")
var Event.themeTags by eventParameterDelegate("page.pageInfo.themetags")
var Event.publishedDate by eventParameterDelegate("page.pageinfo.publisheddate")
var Event.modifiedDate by eventParameterDelegate("page.pageinfo.modifieddate")
var Event.orientation by eventParameterDelegate("orientation")
var Event.customAppVersionName: String? by eventParameterDelegate("customAppVersionName")
var Event.pageType: String? by eventParameterDelegate("page.category.pagetype")
var Event.saidExists: String? by eventParameterDelegate("said_exists")
var Event.appName: String? by eventParameterDelegate("appName")
var Event.appSiteId: String? by eventParameterDelegate("appSiteID")
var Event.appVersion: String? by eventParameterDelegate("appVersion")
var Event.skitVersion: String? by eventParameterDelegate("skitVersion")
var Event.appConsentStatus: String? by eventParameterDelegate("appConsentStatus")
var Event.odcStatus: String? by eventParameterDelegate("odcStatus")

fun Event.addCommonValues(
    safe: Safe,
    context: Context,
    pageTypeValue: String?
) {
    pageType = pageTypeValue
    // The safe call gives null both when there is no profile and when it has no ad id, so those
    // two cases give the same value.
    saidExists = (safe.userProfile?.adId).isNotNull().toString()
    appName = context.getAnalyticsAppName()
    appSiteId = context.getAnalyticsAppSiteId()
    appVersion = context.appVersionName
    skitVersion = "2.8.16"
    // Only an explicit true counts as an opt-in; a null profile or a null flag gives OPTOUT.
    odcStatus = if (safe.userProfile?.odcOptIn == true) "OPTIN" else "OPTOUT"
    // This comes from the global Engine's device-id opt-in, not from Safe.
    appConsentStatus =
        if (Engine.getInstance().isOptedInDeviceId) "1" else "0"
}

fun Context.getAnalyticsAppName(): String = getString(R.string.analytics_app_name)
fun Context.getAnalyticsAppSiteId(): String = getString(R.string.analytics_site_id)
