package fi.selbenix.editions.internal.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.AlertDescription
import org.json.JSONObject

/** How the host wants entitlement notifications: ALERT shows alerts before entitlements refresh. */
enum class NotificationType {
    ALERT,
    NONE
}

/** Alerts the distribution service sends with an authorization. */
class AlertConfiguration(
    @SerializedName("alerts") val alerts: List<AlertDescription>?
)

/** The user's name as the publisher knows it. */
class PublisherData(val displayName: String)

interface PublisherDataStore {
    fun setPublisherData(publisherData: PublisherData)
}

interface IssuesJsonAlertConfigurationStore {
    fun setAlertConfiguration(alertConfiguration: AlertConfiguration)
}

/** The product_access list of an authorization response: product tag -> access ("full", "none"...). */
class ProductAccessInformation(response: String) {
    val accessByProductTag: Map<String, String> = JSONObject(response).optJSONArray("product_access")?.let { array ->
        (0 until array.length()).mapNotNull { array.optJSONObject(it) }
            .associate { it.optString("product_tag") to it.optString("access") }
    } ?: emptyMap()
}

/** The latest product access information of the process. */
object ProductAccessInformationProvider {
    @Volatile
    private var information: ProductAccessInformation? = null

    fun productAccessInformation(): ProductAccessInformation? = information

    fun setProductAccessInformation(information: ProductAccessInformation) {
        this.information = information
    }
}
