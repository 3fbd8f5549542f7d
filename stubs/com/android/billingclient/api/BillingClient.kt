// Stand-in for the Google Play Billing client API (com.android.billingclient.api). Play's billing
// service can't be had here, so this client works over an in-memory store shared by all clients,
// and it answers unpaid: a billing flow ends USER_CANCELED unless a test sets purchaseFlow, and only
// a test sends an update outside a flow (sendPurchasesUpdate).
package com.android.billingclient.api

import android.app.Activity
import android.content.Context

fun interface PurchasesUpdatedListener {
  fun onPurchasesUpdated(billingResult: BillingResult, purchases: List<Purchase>?)
}

interface BillingClientStateListener {
  fun onBillingSetupFinished(billingResult: BillingResult)
  fun onBillingServiceDisconnected()
}

fun interface ProductDetailsResponseListener {
  fun onProductDetailsResponse(billingResult: BillingResult, result: QueryProductDetailsResult)
}

fun interface PurchasesResponseListener {
  fun onQueryPurchasesResponse(billingResult: BillingResult, purchases: List<Purchase>)
}

fun interface AcknowledgePurchaseResponseListener {
  fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}

fun interface ConsumeResponseListener {
  fun onConsumeResponse(billingResult: BillingResult, purchaseToken: String)
}

class BillingClient private constructor(private val updates: PurchasesUpdatedListener) {
  init {
    synchronized(lock) { listeners += updates }
  }

  @Volatile
  var isReady: Boolean = false
    private set

  fun startConnection(stateListener: BillingClientStateListener) {
    val code = setupResponseCode
    isReady = code == BillingResponseCode.OK
    stateListener.onBillingSetupFinished(BillingResult(code, if (isReady) "" else "setup refused"))
  }

  fun queryProductDetailsAsync(
    params: QueryProductDetailsParams,
    listener: ProductDetailsResponseListener,
  ) {
    val found = ArrayList<ProductDetails>()
    val missing = ArrayList<UnfetchedProduct>()
    synchronized(lock) {
      for (p in params.productList) {
        val d = catalog[p.productId]
        // 3 is the "product not found" status.
        if (d != null) found += d else missing += UnfetchedProduct(p.productId, p.productType, 3)
      }
    }
    listener.onProductDetailsResponse(
      BillingResult(BillingResponseCode.OK),
      QueryProductDetailsResult(found, missing),
    )
  }

  // The purchase listener is called before this returns; with no hook set the flow is cancelled.
  // A hook that answers null leaves the flow open: its result comes later (sendPurchasesUpdate).
  fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
    val code = launchResponseCode
    if (code != BillingResponseCode.OK) return BillingResult(code, "launch refused")
    val productId = params.productDetailsParamsList.firstOrNull()?.productDetails?.productId ?: ""
    val flow = purchaseFlow ?: { BillingResult(BillingResponseCode.USER_CANCELED, "cancelled") to null }
    val (result, purchases) = flow(productId) ?: return BillingResult(BillingResponseCode.OK)
    if (result.responseCode == BillingResponseCode.OK && purchases != null) {
      purchases.forEach(::addPurchase)
    }
    updates.onPurchasesUpdated(result, purchases)
    return BillingResult(BillingResponseCode.OK)
  }

  fun queryPurchasesAsync(params: QueryPurchasesParams, listener: PurchasesResponseListener) {
    listener.onQueryPurchasesResponse(BillingResult(BillingResponseCode.OK), heldPurchases)
  }

  fun acknowledgePurchase(
    params: AcknowledgePurchaseParams,
    listener: AcknowledgePurchaseResponseListener,
  ) {
    synchronized(lock) {
      val i = held.indexOfFirst { it.purchaseToken == params.purchaseToken }
      if (i >= 0) held[i] = held[i].copy(isAcknowledged = true)
    }
    listener.onAcknowledgePurchaseResponse(BillingResult(BillingResponseCode.OK))
  }

  fun consumeAsync(params: ConsumeParams, listener: ConsumeResponseListener) {
    val removed = synchronized(lock) { held.removeAll { it.purchaseToken == params.purchaseToken } }
    val code = if (removed) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED
    listener.onConsumeResponse(BillingResult(code), params.purchaseToken)
  }

  class Builder internal constructor() {
    private var listener: PurchasesUpdatedListener? = null

    fun setListener(listener: PurchasesUpdatedListener): Builder = apply { this.listener = listener }

    fun enablePendingPurchases(params: PendingPurchasesParams): Builder = this

    fun build(): BillingClient =
      BillingClient(checkNotNull(listener) { "a PurchasesUpdatedListener is required" })
  }

  object BillingResponseCode {
    const val OK = 0
    const val USER_CANCELED = 1
    const val ITEM_NOT_OWNED = 8
  }

  object ProductType {
    const val INAPP = "inapp"
  }

  companion object {
    private val lock = Any()
    private val catalog = LinkedHashMap<String, ProductDetails>()
    private val held = ArrayList<Purchase>()
    private val listeners = ArrayList<PurchasesUpdatedListener>()

    /** Code that startConnection reports; anything but OK leaves the client not ready. */
    @Volatile
    var setupResponseCode: Int = BillingResponseCode.OK

    /** Code that launchBillingFlow returns; anything but OK means no listener call. */
    @Volatile
    var launchResponseCode: Int = BillingResponseCode.OK

    /** Test hook deciding a billing flow's outcome; unset, the user cancels; a null answer leaves it open. */
    @Volatile
    var purchaseFlow: ((productId: String) -> Pair<BillingResult, List<Purchase>?>?)? = null

    /** Snapshot of the purchases the store holds. */
    val heldPurchases: List<Purchase>
      get() = synchronized(lock) { held.toList() }

    fun newBuilder(context: Context): Builder = Builder()

    fun addProduct(details: ProductDetails) {
      synchronized(lock) { catalog[details.productId] = details }
    }

    fun addProduct(
      productId: String,
      name: String,
      description: String,
      formattedPrice: String,
      priceAmountMicros: Long,
      priceCurrencyCode: String,
    ): ProductDetails {
      val offer = ProductDetails.OneTimePurchaseOfferDetails(
        formattedPrice, priceAmountMicros, priceCurrencyCode, "offer-$productId",
      )
      return ProductDetails(productId, name, description, offer, listOf(offer)).also(::addProduct)
    }

    /** Holds a purchase, replacing any held one with the same token. */
    fun addPurchase(purchase: Purchase) {
      synchronized(lock) {
        held.removeAll { it.purchaseToken == purchase.purchaseToken }
        held += purchase
      }
    }

    /**
     * Test hook: an update Play sends outside a billing flow (such as a pending purchase that
     * completed later). An OK result's purchases are held, then every client's listener gets it.
     */
    fun sendPurchasesUpdate(result: BillingResult, purchases: List<Purchase>?) {
      if (result.responseCode == BillingResponseCode.OK && purchases != null) purchases.forEach(::addPurchase)
      synchronized(lock) { listeners.toList() }.forEach { it.onPurchasesUpdated(result, purchases) }
    }

    fun reset() {
      synchronized(lock) {
        catalog.clear()
        held.clear()
        listeners.clear()
      }
      setupResponseCode = BillingResponseCode.OK
      launchResponseCode = BillingResponseCode.OK
      purchaseFlow = null
    }
  }
}
