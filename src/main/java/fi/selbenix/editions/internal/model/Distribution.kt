package fi.selbenix.editions.internal.model

import com.google.gson.annotations.SerializedName
import fi.selbenix.common.appconfig.AlertDescription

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

/** The authorization response that holds the user's product_access list. */
class ProductAccessInformation(val response: String)

/** The latest product access information of the process. */
object ProductAccessInformationProvider {
    @Volatile
    private var information: ProductAccessInformation? = null

    fun setProductAccessInformation(information: ProductAccessInformation) {
        this.information = information
    }
}
