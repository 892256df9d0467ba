// Stand-in for billing-ktx (com.android.billingclient:billing-ktx 4.x, not served by any registry):
// the suspend queries the app calls. No purchases are ever owned; each queried product id is
// answered with a placeholder price.
@file:JvmName("BillingClientKotlinKt")

package com.android.billingclient.api

data class PurchasesResult(
    val billingResult: BillingResult,
    val purchasesList: List<Purchase>,
)

data class SkuDetailsResult(
    val billingResult: BillingResult,
    val skuDetailsList: List<SkuDetails>?,
)

private const val PLACEHOLDER_PRICE = "9,99 €"

suspend fun BillingClient.queryPurchasesAsync(skuType: String): PurchasesResult =
    PurchasesResult(BillingResult(resultCode(), ""), emptyList())

suspend fun BillingClient.querySkuDetails(params: SkuDetailsParams): SkuDetailsResult =
    if (isReady) {
        SkuDetailsResult(
            BillingResult(BillingClient.BillingResponseCode.OK, ""),
            params.skusList.map { SkuDetails(it, params.skuType, PLACEHOLDER_PRICE) },
        )
    } else {
        SkuDetailsResult(BillingResult(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, ""), null)
    }

private fun BillingClient.resultCode(): Int =
    if (isReady) BillingClient.BillingResponseCode.OK else BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
