package fi.selbenix.editions.internal.catalog

import fi.selbenix.common.IntSize
import java.util.Date
import java.util.UUID

/** An issue of the catalog, with what is known of its copy on disk. */
internal interface CatalogEntry {
    val guid: String
    val uuid: UUID
    val name: String
    val description: String?
    val publishDateString: String
    val publishDate: Date
    val productName: String
    val productTag: String
    val product: String?
    val organizationTag: String?
    val coverImageUrl: String?
    val coverImageSize: IntSize?
    val isAvailableFree: Boolean
    val singleProductIdentifier: String?
    val subscriptionProductIdentifiers: Array<String>?
    val bundleProductIdentifier: String?
    val purchasesDescription: String?
    val containsIapProducts: Boolean
    var isOnDisk: Boolean
    var isReadyToBePreparedForPresentation: Boolean
    var downloadDate: Date?
}

/** Finds a catalog issue by its UUID. */
internal interface MaggioIssueByIdProvider {
    fun issue(issueId: UUID): MaggioIssue?
}

/** The catalog of the process, made by Editions at start. */
internal object IssueCatalogHolder {
    @Volatile
    private var issueCatalog: IssueCatalog? = null

    fun configure(loader: fi.selbenix.editions.internal.io.AllIssuesLoader): IssueCatalog =
        IssueCatalog(loader).also { issueCatalog = it }

    fun getIssueCatalog(): IssueCatalog? = issueCatalog
}
