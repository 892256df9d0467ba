/*
 * Turns the JSON text of an authorization reply into a DistAuthorizationResponse, or null when
 * parsing fails. The nested "authorization" object supplies the blob, expiry and entitlements,
 * which DistEntitlementsParser and DistAuthorization.from combine into one authorization. The top
 * level supplies the tokens, login flags, product access and alert, which go straight into the
 * response constructor.
 */
package fi.selbenix.editions.internal.entitlements

import com.google.gson.Gson
import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.Log
import fi.selbenix.editions.internal.model.AlertConfiguration
import fi.selbenix.editions.internal.model.ProductAccessInformation
import org.json.JSONObject

internal object DistAuthorizationResponseParser {

    /**
     * Any exception is logged and turned into a null return, so callers see a single failure
     * value. This includes the one raised when the reply has no "authorization" object.
     */
    fun parseResponse(response: String): DistAuthorizationResponse? {
        try {
            val jsonObject = JSONObject(response)
            val auth = jsonObject.optJSONObject("authorization")!!

            val authorizationBlob = auth.optString("blob", "")
            val expiresString = auth.optString("expires", "")
            val expiresDate = DateFormatProvider.parseWithoutTimeZone(expiresString)

            val entitlementsObj = auth.optJSONObject("entitlements")
            val entitlements = DistEntitlementsParser.parseEntitlements(entitlementsObj)

            val userObj = auth.optJSONObject("user")
            val userDisplayName = userObj?.optString("display_name")
            val analyticsAttributes = userObj?.optJSONObject("analytics_attributes")
            // org.json optString and optBoolean give an empty string or false when a key is
            // absent, so a missing token arrives as "" rather than null.
            val token = jsonObject.optString("token")
            val mbt = jsonObject.optString("maggio_bearer_token")
            val authorized = jsonObject.optBoolean("login_credentials_authorized")
            val authenticated = jsonObject.optBoolean("authenticated")

            // The "product_access" array only decides whether the object is built;
            // ProductAccessInformation receives the whole reply text.
            val productAccessInfo = jsonObject.optJSONArray("product_access")?.let { ProductAccessInformation(response) }

            val alertObject = jsonObject.optJSONObject("alert")
            val alertConfiguration = alertObject?.let { Gson().fromJson(it.toString(), AlertConfiguration::class.java) }

                    return DistAuthorizationResponse(
                    DistAuthorization.from(entitlements, authorizationBlob, expiresDate),
                    token,
                    mbt,
                    authorized,
                    authenticated,
                    productAccessInfo,
                    userDisplayName,
                    analyticsAttributes,
                    alertConfiguration
            )
        } catch (exception: Exception) {
            Log.error(exception)

            return null
        }
    }

}
