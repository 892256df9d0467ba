/*
 * Wraps the Play Billing client so that coroutine code can connect, look up subscription products,
 * start a purchase and read back the current subscription. Callers get an instance from
 * createAndInit, which builds the client and waits for the first connection attempt. Each query
 * method reconnects first if the client is not ready. Purchase results arrive asynchronously
 * through googleIapUpdatesListener, which passes them to the listener given to the most recent
 * startPurchase call and then refreshes the cached token and product id.
 */
package fi.hs.android.inapppurchase

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.android.billingclient.api.queryPurchasesAsync
import com.android.billingclient.api.querySkuDetails
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import mu.KLogger
import mu.KotlinLogging

/**
 * The constructor is private, so instances come from createAndInit, which runs init before
 * returning the manager.
 */
class InAppPurchaseManager private constructor(
    private val context: Context
) {

    interface InAppPurchaseUpdatesListener {

        enum class FailType {
            UserCancelled,
            AlreadyOwned,
            GenericError
        }

        /**
         * The user completed the purchase successfully.
         */
        fun onPurchaseCompleted(purchaseToken: String)

        /**
         * The purchase process failed.
         */
        fun onPurchaseFailed(type: FailType, errorDescription: String? = null)
    }

    companion object {

        suspend fun createAndInit(context: Context): InAppPurchaseManager {
            val result = InAppPurchaseManager(context)
            result.init()
            return result
        }
    }

    /**
     * The current IAP updates listener
     * set to indicate interest in the completion of the IAP flow
     */
    private var iapUpdatesListener: InAppPurchaseUpdatesListener? = null

    /**
     * Assigned only in init, so calling any query or purchase method before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient: BillingClient

    /**
     * Null until cacheActivePurchaseToken finds a valid subscription, and never cleared afterwards
     * by this class.
     */
    var currentlyActivePurchaseProductId: String? = null
    var currentlyActivePurchaseToken: String? = null

    suspend fun init() {
        billingClient = BillingClient.newBuilder(context)
            .setListener(googleIapUpdatesListener)
            .enablePendingPurchases()
            .build()

        initBillingClient()
    }

    /**
     * Suspends until the first connection callback and resumes with true once setup finishes or
     * false on disconnect; the result code of setup is not inspected.
     */
    private suspend fun initBillingClient(): Boolean = suspendCancellableCoroutine { continuation ->
        billingClient.startConnection(object : BillingClientStateListener {

            override fun onBillingServiceDisconnected() {
                logger.debug { "onBillingServiceDisconnected" }
                // The client can report a disconnect after setup has already resumed the
                // coroutine, and a second resume would throw, so later callbacks are ignored.
                if (continuation.isActive) {
                    continuation.resume(false)
                }
            }

            override fun onBillingSetupFinished(billingResult: BillingResult) {
                logger.debug { "onBillingSetupFinished" }
                if (continuation.isActive) {
                    continuation.resume(true)
                }
            }
        })
    }

    suspend fun startPurchase(
        activity: Activity,
        productId: String,
        updatesListener: InAppPurchaseUpdatesListener
    ) {
        // The listener is stored before the product lookup, so an unknown product id returns
        // silently without calling the listener.
        iapUpdatesListener = updatesListener
        val googleSubscriptionSkuDetails = querySkuDetails(productId)

        if (googleSubscriptionSkuDetails == null) {
            logger.debug { "offerSubscription() : didn't find SkuDetails" }
            return
        }

        // Reconnects if needed; the Boolean from initBillingClient is not checked before launching
        // the flow.
        if (!billingClient.isReady) {
            initBillingClient()
        }
        billingClient.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder().setSkuDetails(googleSubscriptionSkuDetails).build()
        )
        logger.debug {
            "offerSubscription() : launched: ${googleSubscriptionSkuDetails}"
        }
    }

    suspend fun queryPurchasedSubscription(): Purchase? {
        // Only the first purchase from querySubscription is checked, for example a PENDING
        // purchase or one whose isAutoRenewing is false yields null.
        return querySubscription()?.let { purchase ->
            val isValidSubscription =
                purchase.purchaseState == Purchase.PurchaseState.PURCHASED &&
                    purchase.isAutoRenewing

            if (isValidSubscription) {
                purchase
            } else {
                null
            }
        }
    }

    suspend fun querySubscription(): Purchase? {
        if (!billingClient.isReady) {
            initBillingClient()
        }
        val result = billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS)

        // Any subscription the account holds may come first, not necessarily a given product id;
        // an empty list gives null.
        return result.purchasesList.firstOrNull()
    }

    suspend fun cacheActivePurchaseToken() {
        val activePurchase: Purchase? = queryPurchasedSubscription()
        // When no valid subscription is found the earlier cached values are kept rather than
        // reset.
        if (activePurchase != null) {
            currentlyActivePurchaseToken = activePurchase.purchaseToken
            // A purchase may list several skus, and only the first is cached.
            currentlyActivePurchaseProductId = activePurchase.skus.firstOrNull()
        }
    }

    suspend fun querySkuDetails(productId: String): SkuDetails? {
        if (!billingClient.isReady) {
            initBillingClient()
        }
        // Asks for exactly one subscription product, so the first entry of the returned list is
        // that product, or null when the store knows no such id.
        return SkuDetailsParams.newBuilder()
            .apply {
                setSkusList(listOf(productId))
                setType(BillingClient.SkuType.SUBS)
            }.build()
            .let { params ->
                billingClient.querySkuDetails(params).skuDetailsList?.firstOrNull()
            }
    }

    /**
     * Initialized during construction, so it already exists when init registers it with the
     * builder.
     */
    private val googleIapUpdatesListener = PurchasesUpdatedListener { billingResult, purchases ->
        when (billingResult.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                // An OK result with a null or empty list calls neither listener method.
                if (purchases != null) {
                    purchases.firstOrNull()?.also {
                        iapUpdatesListener?.onPurchaseCompleted(it.purchaseToken)

                        // refresh the cached active purchase in the background
                        CoroutineScope(Dispatchers.IO).launch {
                            cacheActivePurchaseToken()
                        }
                    }
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED -> {
                iapUpdatesListener?.onPurchaseFailed(InAppPurchaseUpdatesListener.FailType.UserCancelled)
            }
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> {
                iapUpdatesListener?.onPurchaseFailed(InAppPurchaseUpdatesListener.FailType.AlreadyOwned)
            }
            else -> {
                // Any code other than the three handled ones ends up here, for example
                // SERVICE_TIMEOUT gives the description "SDK response: SERVICE_TIMEOUT".
                iapUpdatesListener?.onPurchaseFailed(
                    InAppPurchaseUpdatesListener.FailType.GenericError,
                    "SDK response: ${mapIapResponseCodeToStr(billingResult.responseCode)}"
                )
            }
        }
        logger.debug {
            "Billing result - Response code: ${billingResult.responseCode}"
        }
    }

    /**
     * Turns a billing response code into its constant name for error text, and gives "Unknown" for
     * any code not listed.
     */
    private fun mapIapResponseCodeToStr(responseCode: Int): String {
        return when (responseCode) {
            BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> "BILLING_UNAVAILABLE"
            BillingClient.BillingResponseCode.DEVELOPER_ERROR -> "DEVELOPER_ERROR"
            BillingClient.BillingResponseCode.ERROR -> "ERROR"
            BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> "FEATURE_NOT_SUPPORTED"
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED -> "ITEM_ALREADY_OWNED"
            BillingClient.BillingResponseCode.ITEM_NOT_OWNED -> "ITEM_NOT_OWNED"
            BillingClient.BillingResponseCode.ITEM_UNAVAILABLE -> "ITEM_UNAVAILABLE"
            BillingClient.BillingResponseCode.OK -> "OK"
            BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> "SERVICE_DISCONNECTED"
            BillingClient.BillingResponseCode.SERVICE_TIMEOUT -> "SERVICE_TIMEOUT"
            BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> "SERVICE_UNAVAILABLE"
            BillingClient.BillingResponseCode.USER_CANCELED -> "USER_CANCELED"
            else -> "Unknown"
        }
    }
}

/**
 * Top-level and internal, so any code in the module can log through this one logger.
 */
internal val logger: KLogger = KotlinLogging.logger {}
