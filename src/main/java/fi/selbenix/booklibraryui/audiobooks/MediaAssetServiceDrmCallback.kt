/*
 * Wraps an HttpMediaDrmCallback so that key requests go out as a JSON body naming the asset and
 * its key, and the license is read back from a JSON reply. Provisioning requests are passed
 * straight through. executeKeyRequest base64-encodes the challenge into Payload and adds the
 * bearer token as a header when one is given. It then posts to the request's license server URL
 * and base64-decodes the License field of the reply.
 */
package fi.selbenix.booklibraryui.audiobooks

import android.util.Base64
import com.google.android.exoplayer2.drm.ExoMediaDrm
import com.google.android.exoplayer2.drm.HttpMediaDrmCallback
import com.google.android.exoplayer2.drm.MediaDrmCallback
import fi.selbenix.common.Log
import org.json.JSONObject
import java.util.UUID

class MediaAssetServiceDrmCallback(
    private val audioAsset: AudioAsset?,
    private val token: String?,
    private val httpMediaDrmCallback: HttpMediaDrmCallback
) : MediaDrmCallback {

    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        return httpMediaDrmCallback.executeProvisionRequest(uuid, request)
    }

    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        val audioAsset = audioAsset
        // With no asset, or for REQUEST_TYPE_NONE, an empty array is returned and no HTTP call is
        // made.
        if (audioAsset == null) {
            Log.error { "No audio asset set" }
            return ByteArray(0)
        }
        when (request.requestType) {
            ExoMediaDrm.KeyRequest.REQUEST_TYPE_NONE -> return ByteArray(0)
        }
        val challenge = Base64.encode(request.data, Base64.DEFAULT)
        val requestJson = JSONObject()
        requestJson.put("Payload", String(challenge))
        requestJson.put("AccessDomain", "fi.selbenix.audiobooks")
        requestJson.put("AssetID", audioAsset.assetId.toString())
        requestJson.put("KeyID", audioAsset.audioKeyId)
        val jsonBody = requestJson.toString()
        // Set authorization header
        token?.let { httpMediaDrmCallback.setKeyRequestProperty("Authorization", "Bearer $token") }
        val body = jsonBody.toByteArray()
        val response = httpMediaDrmCallback.executeKeyRequest(
            uuid,
            ExoMediaDrm.KeyRequest(body, request.licenseServerUrl)
        )
        // A reply that isn't JSON, or that lacks a License string, makes JSONObject throw
        // JSONException.
        val jsonResponse = JSONObject(String(response))
        return Base64.decode(jsonResponse.getString("License"), Base64.DEFAULT)
    }
}
