package fi.selbenix.editions.internal.provider

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName
import java.util.UUID

internal enum class DiffOperationType {
    ADD,
    REMOVE
}

/** One change of an issues diff: "+" inserts issue at index, "-" removes the issue uuid at index. */
internal class DiffOperation(
    @SerializedName("op")
    @JsonAdapter(DiffOperationTypeParser::class)
    val operation: DiffOperationType,
    @SerializedName("index")
    val index: Int,
    @SerializedName("uuid")
    val uuid: UUID?,
    @SerializedName("issue")
    val issue: Map<String, Any?>?
)

/** Updates an editions list; the Single gives true when the list changed. */
internal interface EditionsProvider {
    fun update(): fi.selbenix.rxjava.Single<Boolean>
}

/** Settings of the distribution service, set by Editions.initialize from the appconfig. */
internal object DistributionServiceProvider {
    class Configuration(
        val issuesEtagStore: fi.selbenix.editions.internal.model.IssuesEtagStore,
        val issuesHashStoreProvider: () -> fi.selbenix.editions.internal.model.IssuesHashStore?,
        val distributionServiceUrlProvider: () -> String?,
        val appdataNetworkingProvider: fi.selbenix.ads.interfaces.IAppdataNetworking,
        val userAgent: String,
        val toplink25DistributionServiceUrlProvider: () -> String?
    )

    @Volatile
    var configuration: Configuration? = null
        private set

    fun configure(
        issuesEtagStore: fi.selbenix.editions.internal.model.IssuesEtagStore,
        issuesHashStoreProvider: () -> fi.selbenix.editions.internal.model.IssuesHashStore?,
        distributionServiceUrlProvider: () -> String?,
        appdataNetworkingProvider: fi.selbenix.ads.interfaces.IAppdataNetworking,
        userAgent: String,
        toplink25DistributionServiceUrlProvider: () -> String?
    ) {
        configuration = Configuration(
            issuesEtagStore, issuesHashStoreProvider, distributionServiceUrlProvider,
            appdataNetworkingProvider, userAgent, toplink25DistributionServiceUrlProvider
        )
    }
}
