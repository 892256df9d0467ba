package fi.selbenix.editions.internal.entitlements

import fi.selbenix.editions.internal.model.AlertConfiguration
import fi.selbenix.editions.internal.model.ProductAccessInformation
import org.json.JSONObject
import java.util.Date
import java.util.UUID

/** Access to the issues of one product, within the given date ranges ([from, to]) or all of them when null. */
class IssueProductAccessEntitlement(val productTag: String, val dateRanges: List<List<Date>>?)

/**
 * Which issues the user may download: everything, or listed guids and products. The service
 * checks them when it gives download info.
 */
class IssueAccessEntitlements private constructor(
    val everything: Boolean,
    val guids: List<String>?,
    val products: List<IssueProductAccessEntitlement>?
) {
    companion object {
        fun accessToEverything(): IssueAccessEntitlements = IssueAccessEntitlements(true, null, null)

        fun access(guids: List<String>?, products: List<IssueProductAccessEntitlement>?): IssueAccessEntitlements =
            IssueAccessEntitlements(false, guids, products)
    }
}

/** An authorization of the distribution service: the entitlements, and the blob that proves them until expires. */
class DistAuthorization private constructor(
    val entitlements: IssueAccessEntitlements?,
    val blob: String,
    val expires: Date?
) {
    val isValid: Boolean
        get() = blob.isNotEmpty() && (expires == null || expires.after(Date()))

    companion object {
        fun from(entitlements: IssueAccessEntitlements?, blob: String, expires: Date?): DistAuthorization =
            DistAuthorization(entitlements, blob, expires)
    }
}

internal class DistAuthorizationResponse(
    val authorization: DistAuthorization,
    val token: String?,
    val maggioBearerToken: String?,
    val loginCredentialsAuthorized: Boolean,
    val authenticated: Boolean,
    val productAccessInformation: ProductAccessInformation?,
    val userDisplayName: String?,
    val analyticsAttributes: JSONObject?,
    val alertDescription: AlertConfiguration?
)

/** Gives a valid JWT for downloading the issue uuid, or the reason there is none. */
interface JwtProvider {
    fun provideValidJwt(uuid: UUID?, completion: (jwt: String?, exception: Exception?) -> Unit)
}

/** Gives the current authorization blob, refreshing it when needed. */
interface AuthorizationBlobProvider {
    fun authorizationBlob(completion: (blob: String?, exception: Exception?) -> Unit)
}

internal interface DownloadInfoCallback {
    fun completion(info: DistDownloadInfo?, exception: Exception?, error: DistDownloadInfoNetworkGateway.Error?)
}

internal object DistDownloadInfoProviderHolder {
    @Volatile
    var downloadInfoProvider: DistDownloadInfoProvider? = null
}

internal object DistEntitlementsProviderHolder {
    @Volatile
    var distEntitlementsProvider: DistEntitlementsProvider? = null
}
