/*
 * Parses one issue of the issues list from a JSON object into a RemoteIssue, with defaults for
 * optional keys. Missing or empty optional strings become null, and the in-app product fields are
 * grouped into one IapProducts that exists only when the issue names at least one product.
 */
package fi.selbenix.editions.internal.model

import fi.selbenix.common.IntSize
import org.json.JSONObject
import java.util.UUID

internal const val KEY_ISSUES_ETAG = "fi.selbenix.maggio.library.UserProfile.KEY_ISSUES_ETAG"

/** The in-app products that sell an issue. */
internal class IapProducts(
    val singleProductIdentifier: String?,
    val subscriptionProducts: List<SubscriptionProduct>?,
    val bundleProduct: String?,
    val purchasesDescription: String?
) {
    class SubscriptionProduct(val identifier: String)
}

/**
 * One issue of the issues list (issues.json), as the list service sends it:
 * {"guid", "name", "description", "published_at", "product_tag", "product_name", "product",
 * "organization_tag", "cover_image_url", "cover_image_size": {"width", "height"},
 * "is_available_free", "variant", "package_version", "metadata_version", "single_product_id",
 * "subscription_product_ids": [...], "bundle_product", "purchases_description"}.
 */
internal class RemoteIssue(
    val guid: String,
    val uuid: UUID,
    val name: String,
    val description: String?,
    val publishedAt: String,
    val productTag: String,
    val productName: String,
    val product: String?,
    val organizationTag: String?,
    val coverImageUrl: String?,
    val coverImageSize: IntSize?,
    val isAvailableFree: Boolean,
    val variant: Variant,
    val packageVersion: Int,
    val metadataVersion: Int,
    val iapProducts: IapProducts?
) {
    /** The format of the issue's package, such as "jpg" or "webp". */
    data class Variant(val name: String)

    companion object {
        /** Throws when a required value (guid as a UUID, name, published_at, product_tag) is missing. */
        fun fromJson(json: JSONObject): RemoteIssue {
            // getString throws JSONException when "guid" is missing, and UUID.fromString below
            // throws IllegalArgumentException when it is not a UUID, so an issue without a usable
            // guid is never built.
            val guid = json.getString("guid")
            // optString gives "" for a missing key, so ifEmpty turns both a missing and an empty
            // value into null; the same pattern is used for each optional string below.
            val singleProduct = json.optString("single_product_id").ifEmpty { null }
            // An empty array gives an empty list, not null, and an empty list still counts as a
            // product below.
            val subscriptions = json.optJSONArray("subscription_product_ids")?.let { array ->
                (0 until array.length()).map { IapProducts.SubscriptionProduct(array.getString(it)) }
            }
            val bundleProduct = json.optString("bundle_product").ifEmpty { null }
            val purchasesDescription = json.optString("purchases_description").ifEmpty { null }
            // IapProducts is built only when one of the three product values exists. A
            // purchases_description alone gives null: {"purchases_description": "x"} without
            // product ids yields iapProducts == null.
            val iapProducts = if (singleProduct != null || subscriptions != null || bundleProduct != null) {
                IapProducts(singleProduct, subscriptions, bundleProduct, purchasesDescription)
            } else {
                null
            }
            // Missing numeric and boolean keys fall back to 0 or false, a missing cover_image_size
            // width or height falls back to 0, the variant falls back to "jpg" and product_name
            // falls back to the required product_tag.
            return RemoteIssue(
                guid = guid,
                uuid = UUID.fromString(guid),
                name = json.getString("name"),
                description = json.optString("description").ifEmpty { null },
                publishedAt = json.getString("published_at"),
                productTag = json.getString("product_tag"),
                productName = json.optString("product_name", json.getString("product_tag")),
                product = json.optString("product").ifEmpty { null },
                organizationTag = json.optString("organization_tag").ifEmpty { null },
                coverImageUrl = json.optString("cover_image_url").ifEmpty { null },
                coverImageSize = json.optJSONObject("cover_image_size")?.let { IntSize(it.optInt("width"), it.optInt("height")) },
                isAvailableFree = json.optBoolean("is_available_free"),
                variant = Variant(json.optString("variant", "jpg")),
                packageVersion = json.optInt("package_version"),
                metadataVersion = json.optInt("metadata_version"),
                iapProducts = iapProducts
            )
        }
    }
}
