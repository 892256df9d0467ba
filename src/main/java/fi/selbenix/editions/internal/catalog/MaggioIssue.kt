/*
 * Wraps a RemoteIssue as a CatalogEntry, passing most fields straight through and adding mutable
 * download state that IssueCatalog updates. The publish date is parsed once at construction. The
 * IAP identifiers are read through the optional iapProducts, so each is null when that block is
 * absent.
 */
package fi.selbenix.editions.internal.catalog

import fi.selbenix.common.DateFormatProvider
import fi.selbenix.common.IntSize
import fi.selbenix.editions.internal.model.IapProducts
import fi.selbenix.editions.internal.model.RemoteIssue

import java.text.ParseException
import java.util.Date
import java.util.UUID

/**
 * The three var parameters hold local download state that the RemoteIssue does not carry.
 */
internal class MaggioIssue @Throws(ParseException::class) constructor(
    private val remoteIssue: RemoteIssue,
    override var isOnDisk: Boolean,
    override var isReadyToBePreparedForPresentation: Boolean,
    override var downloadDate: Date?
) : CatalogEntry {

    companion object {
        const val GUID = "guid"
        const val NAME = "name"
        const val DESCRIPTION = "description"

        // Identifiers
        const val PRODUCT_TAG = "product_tag"

        const val PRODUCT = "product"
        const val ORGANIZATION_TAG = "organization_tag"

        const val SINGLE_PRODUCT_ID = "single_product_id"
        const val SUBSCRIPTION_PRODUCT_IDS = "subscription_product_ids"
        const val BUNDLE_PRODUCT_ID = "bundle_product"
        const val PURCHASES_DESCRIPTION = "purchases_description"

        // Assets
        const val COVER_IMAGE_URL = "cover_image_url"
        const val COVER_IMAGE_SIZE = "cover_image_size"

        // Available free
        const val IS_AVAILABLE_FREE = "is_available_free"

        // Product name
        const val PRODUCT_NAME = "product_name"
    }

    /**
     * Parsed once here; if parsing yields null, the current time is used, so publishDate is never
     * null but may then differ from publishDateString.
     */
    private val _publishDate: Date = DateFormatProvider.parseWithTimeZone(remoteIssue.publishedAt) ?: Date()

    override val guid: String
        get() = remoteIssue.guid

    override val uuid: UUID
        get() = remoteIssue.uuid

    override val name: String
        get() = remoteIssue.name

    override val description: String?
        get() = remoteIssue.description

    override val publishDateString: String
        get() = remoteIssue.publishedAt

    override val publishDate: Date
        get() = _publishDate

    /**
     * Recomputed on every access; null when iapProducts or its subscriptionProducts is null,
     * otherwise an array that may be empty.
     */
    override val subscriptionProductIdentifiers: Array<String>?
        get() = remoteIssue.iapProducts?.subscriptionProducts?.map {
            it.identifier
        }?.toTypedArray()

    override val productName: String
        get() = remoteIssue.productName

    override val productTag: String
        get() = remoteIssue.productTag

    override val product: String?
        get() = remoteIssue.product

    override val organizationTag: String?
        get() = remoteIssue.organizationTag

    override val coverImageUrl: String?
        get() = remoteIssue.coverImageUrl

    override val coverImageSize: IntSize?
        get() = remoteIssue.coverImageSize

    override val isAvailableFree: Boolean
        get() = remoteIssue.isAvailableFree

    override val singleProductIdentifier: String?
        get() = remoteIssue.iapProducts?.singleProductIdentifier

    override val bundleProductIdentifier: String?
        get() = remoteIssue.iapProducts?.bundleProduct

    override val purchasesDescription: String?
        get() = remoteIssue.iapProducts?.purchasesDescription

    /**
     * Only null is checked, so an empty subscription list still counts: with single and bundle
     * null and subscriptionProducts empty, this is true.
     */
    override val containsIapProducts: Boolean
        get() = singleProductIdentifier != null ||
                bundleProductIdentifier != null ||
                subscriptionProductIdentifiers != null

    /**
     * These three are not overrides, so they are reachable only through a MaggioIssue, not a
     * CatalogEntry.
     */
    val variant: RemoteIssue.Variant
        get() = remoteIssue.variant

    val packageVersion: Int
        get() = remoteIssue.packageVersion

    val metadataVersion: Int
        get() = remoteIssue.metadataVersion
}
