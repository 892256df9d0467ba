/*
 * Holds eight values read from one JSON reply: an integer nid, PlayReady and Widevine license
 * URLs, a Widevine certificate URL, a play session id, a play token, a media locator and a product
 * id. The companion's parse methods build an instance from that JSON, taking nid from the
 * top-level "id" and everything else from the nested "empDrmKey" object, and turn any JSON error
 * into a RuntimeException. BAD_DRM_TOKEN is a sentinel whose nid is -1, and isValid compares
 * against that nid. equals and hashCode both cover all eight fields, so tokens parsed from
 * identical JSON are equal and hash alike.
 */
package fi.pridarel.core.gatling.data

import org.json.JSONException
import org.json.JSONObject
import java.io.Serializable

class DrmToken(private val nid: Int, private val playreadyLicenseUrl: String,
                   val widevineLicenseUrl: String, private val widevineConfigUrl: String,
                   private val playSessionId: String, private val playToken: String,
                   val mediaLocatorUrl: String, private val productId: String) : Serializable {

    /**
     * Any token whose nid is -1 counts as invalid, not only BAD_DRM_TOKEN itself; JSON with "id":
     * -1 therefore parses into an invalid token.
     */
    val isValid: Boolean
        get() = nid != BAD_DRM_TOKEN.nid

    /**
     * Compares all eight fields, the same set hashCode mixes in; dropping a field from only one of
     * the two would break hash-based collections.
     */
    override fun equals(o: Any?): Boolean {
        if (this === o) {
            return true
        }
        if (o !is DrmToken) {
            return false
        }
        if (nid != o.nid) {
            return false
        }
        if (playreadyLicenseUrl != o.playreadyLicenseUrl) {
            return false
        }
        if (widevineLicenseUrl != o.widevineLicenseUrl) {
            return false
        }
        if (widevineConfigUrl != o.widevineConfigUrl) {
            return false
        }
        if (playSessionId != o.playSessionId) {
            return false
        }
        if (playToken != o.playToken) {
            return false
        }
        if (mediaLocatorUrl != o.mediaLocatorUrl) {
            return false
        }
        return productId == o.productId
    }

    override fun hashCode(): Int {
        // Starts from nid and folds in each string hash with the usual 31 multiplier; Int overflow
        // wraps silently and does not affect consistency with equals.
        var result = nid
        result = 31 * result + playreadyLicenseUrl.hashCode()
        result = 31 * result + widevineLicenseUrl.hashCode()
        result = 31 * result + widevineConfigUrl.hashCode()
        result = 31 * result + playSessionId.hashCode()
        result = 31 * result + playToken.hashCode()
        result = 31 * result + mediaLocatorUrl.hashCode()
        result = 31 * result + productId.hashCode()
        return result
    }

    override fun toString(): String {
        return "DrmToken(" +
                "nid=" + nid +
                ", playreadyLicenseUrl=" + playreadyLicenseUrl +
                ", widevineLicenseUrl=" + widevineLicenseUrl +
                ", widevineConfigUrl=" + widevineConfigUrl +
                ", playSessionId=" + playSessionId +
                ", playToken=" + playToken +
                ", mediaLocatorUrl=" + mediaLocatorUrl +
                ", productId=" + productId +
                ")"
    }

    companion object {
        /**
         * Sentinel with nid -1 and empty strings; a parsed token carrying id -1 is reported as
         * invalid exactly like this one.
         */
        val BAD_DRM_TOKEN = DrmToken(-1, "", "", "", "", "", "", "")

        /**
         * Only the JSONObject constructor can throw JSONException here, for malformed text; the
         * inner parse already wraps its own errors in RuntimeException, which passes through this
         * catch unchanged.
         */
        fun parse(json: String): DrmToken {
            try {
                return parse(JSONObject(json))
            } catch (e: JSONException) {
                throw RuntimeException("Could not parse json", e)
            }

        }

        /**
         * All eight keys are required: getJSONObject, getInt and getString throw JSONException
         * when a key is missing, null or of the wrong type, so no partially filled token is ever
         * built.
         */
        fun parse(json: JSONObject): DrmToken {
            try {
                val empDrmKey = json.getJSONObject("empDrmKey")
                val cencConfig = empDrmKey.getJSONObject("cencConfig")
                val widevineConfig = empDrmKey.getJSONObject("widevineConfig")

                val nid = json.getInt("id")
                // Both license URLs sit in cencConfig under their key-system names, while the
                // Widevine certificate URL comes from the separate widevineConfig object.
                val playreadyLicenseUrl = cencConfig.getString("com.microsoft.playready")
                val widevineLicenseUrl = cencConfig.getString("com.widevine.alpha")
                val widevineConfigUrl = widevineConfig.getString("certificateUrl")
                val playSessionId = empDrmKey.getString("playSessionId")
                val playToken = empDrmKey.getString("playToken")
                val mediaLocatorUrl = empDrmKey.getString("mediaLocator")
                val productId = empDrmKey.getString("productId")

                return DrmToken(nid, playreadyLicenseUrl, widevineLicenseUrl, widevineConfigUrl, playSessionId, playToken, mediaLocatorUrl, productId)
            } catch (e: JSONException) {
                throw RuntimeException("Could not parse json", e)
            }

        }
    }
}
