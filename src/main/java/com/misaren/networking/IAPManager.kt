/*
 * Runs subscription purchases through the Play Billing client and confirms each one with the app's
 * server. Construction builds the client with this object as its purchase listener, then connects
 * and loads product details into products. initiatePurchaseFlow stores the caller's listener and
 * launches the billing screen; the result comes back through onPurchasesUpdated, which, like
 * restorePurchases, passes the first purchase to handlePurchase. handlePurchase verifies the
 * receipt through networkService, acknowledges it, records subscriber status in accountManager and
 * reports true or false. Billing calls go through executeServiceRequest, which connects first
 * whenever isServiceConnected is false.
 */
package com.misaren.networking

import android.app.Activity
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryPurchasesParams
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.misaren.util.AccountManager
import io.reactivex.android.schedulers.AndroidSchedulers

class IAPManager(
    activity: Activity,
    private val networkService: NetworkService,
    private val accountManager: AccountManager
) : PurchasesUpdatedListener {
    private val billingClient: BillingClient

    /**
     * Filled only by querySkuDetails and empty until a query returns products; a null query result
     * keeps the earlier list.
     */
    var products: List<SkuDetails> = emptyList()
        private set
    /**
     * Finds the product whose sku equals YEARLY_MONTHLY; null until products is loaded, or if that
     * sku was not returned.
     */
    val yearlySubscription: SkuDetails?
        get() = products.firstOrNull {
                it.sku == YEARLY_MONTHLY
            }

    /**
     * Each value becomes a promotional sku in querySkuDetails, zero-padded to three digits: 99
     * gives echo_plus_promo_099 and 799 gives echo_plus_promo_799.
     */
    private val promoPrices = listOf(99, 199, 299, 399, 499, 599, 699, 799)
    /**
     * Set by the connection callbacks; while it is false, executeServiceRequest connects before
     * running a request.
     */
    private var isServiceConnected = false


    /**
     * Holds the callback from the latest initiatePurchaseFlow call and is never cleared, so any
     * later purchase update also reports to it.
     */
    private var purchaseListener: ((Boolean) -> Unit)? = null

    fun initiatePurchaseFlow(
        activity: Activity,
        skuDetails: SkuDetails?,
        purchaseListener: (Boolean) -> Unit
    ) {
        // Without product details no flow can start, so the caller gets false at once and a
        // product query starts so that a later attempt may find details.
        if (skuDetails == null) {
            purchaseListener(false)
            querySkuDetails {}
            return
        }
        // Stored before launching because the outcome arrives later in onPurchasesUpdated, not
        // from launchBillingFlow.
        this.purchaseListener = purchaseListener
        executeServiceRequest {
            val flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .build()
            billingClient.launchBillingFlow(activity, flowParams)
        }
    }

    override fun onPurchasesUpdated(
        billingResult: BillingResult,
        purchases: MutableList<Purchase>?
    ) {
        // Only the first purchase in the list is verified.
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
            && purchases != null && purchases.isNotEmpty()
        ) {
            handlePurchase(purchases.first()) {
                purchaseListener?.invoke(it)
            }
        } else if (billingResult.responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // When the store reports the item as already owned, the existing subscription is
            // looked up and verified instead, so a valid one still yields true.
            restorePurchases {
                purchaseListener?.invoke(it)
            }
        } else if (billingResult.responseCode != BillingClient.BillingResponseCode.USER_CANCELED) {
            // A user cancel matches no branch, so the listener is not called at all then; every
            // other error code reports false.
            purchaseListener?.invoke(false)
        }
    }

    /**
     * Runs request at once when connected; otherwise it connects first and runs request from the
     * setup callback.
     */
    private fun executeServiceRequest(request: () -> Unit) {
        if (isServiceConnected) {
            request()
        } else {
            startConnection(request)
        }
    }

    private fun startConnection(request: () -> Unit) {
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // The request runs only after an OK setup; for any other code it is not run and
                // its callback is never invoked.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    isServiceConnected = true
                    request()
                } else if (billingResult.responseCode == BillingClient.BillingResponseCode.SERVICE_DISCONNECTED) {
                    isServiceConnected = false
                }
            }

            // Resetting the flag makes the next executeServiceRequest reconnect.
            override fun onBillingServiceDisconnected() {
                isServiceConnected = false
            }
        })
    }

    fun querySkuDetails(callback: (Boolean) -> Unit) {
        // Cached products short-circuit with true, so the store is queried again only while the
        // list is empty.
        if (products.isNotEmpty()) {
            callback(true)
            return
        }
        val subscriptionSkuList = listOf(
            YEARLY_MONTHLY,
            MONTHLY_MONTHLY,
            YEARLY_ANNUAL
        )
        // Turns each price into a sku id; the %03d padding keeps every price part three digits
        // long.
        val promotionalSkuList = promoPrices.map {
            String.format("%03d", it)
        }.map {
            "$PROMOTIONAL_PRODUCT_ID_PREFIX$it"
        }
        val skuList = subscriptionSkuList + promotionalSkuList
        // All ids, promotional ones included, are queried as subscriptions.
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.SUBS)
            .build()
        billingClient.querySkuDetailsAsync(
            params
        ) { _, skuDetails ->
            products = skuDetails ?: products
            // The billing result code is ignored; since products was empty on entry, success means
            // the query returned at least one product.
            callback(products.isNotEmpty())
        }
    }

    fun restorePurchases(callback: (Boolean) -> Unit) {
        executeServiceRequest {
            // Devices without subscription support report false before any query.
            if (billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).responseCode != BillingClient.BillingResponseCode.OK) {
                callback(false)
                return@executeServiceRequest
            }
            billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().
                        setProductType(BillingClient.SkuType.SUBS).build()
            ) { billingResult, purchases ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    if (purchases.isEmpty()) {
                        callback(false)
                    } else {
                        // Only the first returned subscription purchase is verified.
                        handlePurchase(purchases.first(), callback)
                    }
                } else {
                    callback(false)
                }
            }
        }
    }
    private fun handlePurchase(purchase: Purchase, callback: (Boolean) -> Unit) {
        // A purchase without a product id cannot be verified, so it reports false.
        val productId = purchase.products.firstOrNull() ?: run {
            callback(false)
            return
        }
        // The server checks the token, and results are observed on the main thread, so
        // acknowledgement, the account update and callback all run there.
        networkService.verifySubscriptionReceipt(
            productId, purchase.purchaseToken
        ).observeOn(AndroidSchedulers.mainThread()).subscribe(
            {
                // Acknowledgement happens only after the server accepts the receipt; its result is
                // not checked.
                if (!purchase.isAcknowledged) {
                    billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.purchaseToken).build()
                    ) { }
                }
                // Subscriber status comes from the server response: a missing or inactive echoPlus
                // stores false, while callback still gets true.
                accountManager.setEchoPlusSubscriber(it.echoPlus?.isActive == true)
                callback(true)
            },
            {
                // Any verification error reports false and leaves the account flag unchanged.
                callback(false)
            }
        )
    }

    companion object {
        private const val YEARLY_MONTHLY = "echo_plus_yearly_membership"
        private const val MONTHLY_MONTHLY = "echo_plus_membership"
        private const val YEARLY_ANNUAL = "echo_plus_annual_membership"
        private const val PROMOTIONAL_PRODUCT_ID_PREFIX = "echo_plus_promo_"
    }

    /**
     * Placed after the property declarations because Kotlin runs initializers in order;
     * promoPrices and the other fields must already be set when the product query starts here.
     */
    init {
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases()
            .setListener(this)
            .build()
        executeServiceRequest {
            querySkuDetails {  }
        }
    }
}
