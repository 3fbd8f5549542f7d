/*
 * Wraps Google Play Billing for one-time in-app products, turns its callbacks into suspend calls
 * and keeps owned-product flags and a queue of unreported revenue in SharedPreferences. Every
 * public call first goes through ensureConnected, which connects the shared BillingClient once and
 * lets concurrent callers wait for that one attempt. purchase() launches the flow and waits for
 * the PurchasesUpdatedListener to complete pendingPurchase; updates that arrive with no purchase
 * waiting are handled as background updates. Non-consumable purchases go through
 * handleOwnedPurchase, which stores the owned flag, queues revenue and acknowledges. Consumables
 * are left for the caller to finish with consume(), using the token reported by purchase() or
 * unfinishedConsumables().
 */
package expo.modules.arflowpipeline

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.util.Log

import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

import java.util.concurrent.CancellationException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

import org.json.JSONArray
import org.json.JSONObject

/**
 * Google Play Billing wrapper. Entitlements are also persisted locally.
 */
class ArflowPlayBilling(
  private val context: Context,
  private val onConsumablesUpdated: () -> Unit = {},
  private val onEntitlementsUpdated: () -> Unit = {},
) {
  // Built in init with the purchases listener attached, so every flow result on this client
  // reaches purchasesUpdatedListener.
  private val client: BillingClient
  // Cache of ProductDetails by product ID, filled by fetchProducts and read by purchase and
  // revenuePrice; every access is inside synchronized(productDetails).
  private val productDetails = HashMap<String, ProductDetails>()
  // Lets only one caller run the connection handshake at a time (see ensureConnected).
  private val connectMutex = Mutex()
  // One billing flow at a time, so each purchase() gets its own flow's result.
  private val purchaseMutex = Mutex()
  // Written by purchase() and read by the listener callback; @Volatile makes the listener see the
  // latest deferred without holding purchaseMutex.
  @Volatile
  private var pendingPurchase: CompletableDeferred<Pair<BillingResult, List<Purchase>?>>? = null

  // Routes each purchase update to whichever purchase() is waiting, or treats it as a background
  // update.
  private val purchasesUpdatedListener = PurchasesUpdatedListener { result, purchases ->
    val pending = pendingPurchase
    // An uncompleted deferred means a purchase() is waiting, so the raw result goes to it and
    // purchase() does the handling itself.
    if (pending != null && !pending.isCompleted) {
      pending.complete(result to purchases)
      return@PurchasesUpdatedListener
    }

    // Background updates with an error code carry nothing to act on and are dropped.
    if (result.responseCode != BillingClient.BillingResponseCode.OK) return@PurchasesUpdatedListener
    val (consumables, entitlements) =
      (purchases.orEmpty()).partition { ArflowBillingLogic.isConsumable(it.products) }
    // Stores and acknowledges each owned product; handleOwnedPurchase ignores purchases that are
    // not PURCHASED.
    entitlements.forEach(::handleOwnedPurchase)
    // Callbacks fire only for completed purchases, so a PENDING purchase alone triggers nothing.
    if (entitlements.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
      onEntitlementsUpdated()
    }
    if (consumables.any { it.purchaseState == Purchase.PurchaseState.PURCHASED }) {
      onConsumablesUpdated()
    }
  }

  init {
    client = BillingClient.newBuilder(context)
      .setListener(purchasesUpdatedListener)
      .enablePendingPurchases(
        PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()
      )
      .build()
  }

  // Any connection failure or timeout is reported as false instead of being thrown.
  suspend fun isAvailable(): Boolean = runCatching { ensureConnected() }.isSuccess

  suspend fun fetchProducts(productIds: List<String>): List<Map<String, Any?>> {
    // Returns early so no empty query is sent and the client is not connected for nothing.
    if (productIds.isEmpty()) return emptyList()
    Log.d(TAG, "fetchProducts requesting ${productIds.size} IDs: ${productIds.joinToString()}")
    ensureConnected()

    val productList = productIds.map {
      QueryProductDetailsParams.Product.newBuilder()
        .setProductId(it)
        .setProductType(BillingClient.ProductType.INAPP)
        .build()
    }
    val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()

    // Bridges the async query into a suspend call; a non-OK code resumes with an
    // IllegalStateException, so the cache and mapping below run only on success.
    val details = suspendCancellableCoroutine { cont ->
      client.queryProductDetailsAsync(params) { result, queryResult ->
        val codeName = ArflowBillingLogic.responseCodeName(result.responseCode)
        val fetched = queryResult.productDetailsList ?: emptyList()
        val unfetched = queryResult.unfetchedProductList ?: emptyList()
        Log.d(
          TAG,
          "queryProductDetailsAsync response: code=${result.responseCode} ($codeName), " +
            "debugMessage='${result.debugMessage}', " +
            "fetched=${fetched.size}, unfetched=${unfetched.size}",
        )
        if (unfetched.isNotEmpty()) {
          val unfetchedSummary = unfetched.joinToString {
            "${it.productId}(type=${it.productType}, statusCode=${it.statusCode} ${ArflowBillingLogic.unfetchedStatusName(it.statusCode)})"
          }
          Log.w(TAG, "queryProductDetailsAsync unfetched products (${unfetched.size}): $unfetchedSummary")
        }
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
          // An OK response with zero products is still a success and resumes with an empty list;
          // only a warning is logged.
          if (fetched.isEmpty()) {
            Log.w(
              TAG,
              "queryProductDetailsAsync returned 0 products (unfetched=${unfetched.size}). " +
                "Note: Play Billing requires the APK to be signed with the upload/Play key and " +
                "the account to be in Play Console License Testing.",
            )
          } else {
            for (pd in fetched) {
              // Prefers the single offer field and falls back to the first entry of the offer
              // list.
              val offer = pd.oneTimePurchaseOfferDetails
                ?: pd.oneTimePurchaseOfferDetailsList?.firstOrNull()
              Log.d(
                TAG,
                "  -> Product: id=${pd.productId}, title='${pd.name}', " +
                  "price='${offer?.formattedPrice}', " +
                  "offers=${pd.oneTimePurchaseOfferDetailsList?.size ?: 0}, " +
                  "hasOfferToken=${!offer?.offerToken.isNullOrEmpty()}",
              )
            }
          }
          cont.resume(fetched)
        } else {
          val message =
            "Google Play queryProductDetailsAsync failed (${result.responseCode} $codeName): ${result.debugMessage}"
          Log.w(TAG, message)
          cont.resumeWithException(IllegalStateException(message))
        }
      }
    }

    // Adds to or overwrites the cache and never clears it, so products fetched earlier stay
    // available to purchase().
    synchronized(productDetails) {
      for (d in details) productDetails[d.productId] = d
    }

    return details.map { d ->
      val offer = d.oneTimePurchaseOfferDetails
        ?: d.oneTimePurchaseOfferDetailsList?.firstOrNull()
      // With no offer, price and currencyCode become empty and priceAmount 0.0. Micros are divided
      // by a million, so 1_990_000 becomes 1.99.
      mapOf(
        "productId" to d.productId,
        "title" to d.name,
        "description" to d.description,
        "price" to (offer?.formattedPrice ?: ""),
        "priceAmount" to ((offer?.priceAmountMicros ?: 0L).toDouble() / 1_000_000.0),
        "currencyCode" to (offer?.priceCurrencyCode ?: ""),
      )
    }
  }

  // Returns a status map. Error codes that statusForFlowResponse maps to a status return that
  // status; other codes throw.
  suspend fun purchase(activity: Activity, productId: String): Map<String, Any?> {
    ensureConnected()
    // Uses the cached details when present; otherwise fetches this one ID and reads the cache
    // again, throwing if Play still did not return it.
    val details = synchronized(productDetails) { productDetails[productId] }
      ?: run {
        fetchProducts(listOf(productId))
        synchronized(productDetails) { productDetails[productId] }
      }
    ?: throw IllegalStateException("Product not found in Google Play: $productId")

    val offer = details.oneTimePurchaseOfferDetails
      ?: details.oneTimePurchaseOfferDetailsList?.firstOrNull()
    Log.d(
      TAG,
      "purchase: launching billing flow for productId=$productId, " +
        "price='${offer?.formattedPrice}', " +
        "offers=${details.oneTimePurchaseOfferDetailsList?.size ?: 0}, " +
        "hasOfferToken=${!offer?.offerToken.isNullOrEmpty()}",
    )

    val productParams = BillingFlowParams.ProductDetailsParams.newBuilder()
      .setProductDetails(details)
      .apply {
        val offerToken = offer?.offerToken
        // The offer token is set only when present and not empty, otherwise the builder is left as
        // is.
        if (!offerToken.isNullOrEmpty()) setOfferToken(offerToken)
      }
      .build()
    val flowParams = BillingFlowParams.newBuilder()
      .setProductDetailsParamsList(listOf(productParams))
      .build()

    // Created before the lock is taken and published only after it is held, so the listener can
    // never complete a deferred owned by another purchase.
    val purchaseUpdate = CompletableDeferred<Pair<BillingResult, List<Purchase>?>>()
    // A second purchase() waits here until the first has its result.
    purchaseMutex.lock()
    // Set while purchaseMutex is held and cleared in finally, so late updates for this flow go to
    // the background path in the listener.
    pendingPurchase = purchaseUpdate
    try {
      // launchBillingFlow is called on the main dispatcher because it shows UI for the activity.
      val launchResult = withContext(Dispatchers.Main) {
        client.launchBillingFlow(activity, flowParams)
      }
      Log.d(
        TAG,
        "launchBillingFlow result for $productId: code=${launchResult.responseCode} " +
          "(${ArflowBillingLogic.responseCodeName(launchResult.responseCode)}), " +
          "debugMessage='${launchResult.debugMessage}'",
      )
      if (launchResult.responseCode != BillingClient.BillingResponseCode.OK) {
        // If the flow never launched, no update will come, so the method returns without awaiting
        // and finally releases the lock.
        return resultForCode(launchResult, productId)
      }

      // Suspends until purchasesUpdatedListener completes the deferred; there is no timeout here,
      // so the lock is held until Play reports back.
      val (result, purchases) = purchaseUpdate.await()
      Log.d(
        TAG,
        "PurchasesUpdatedListener result for $productId: code=${result.responseCode} " +
          "(${ArflowBillingLogic.responseCodeName(result.responseCode)}), " +
          "debugMessage='${result.debugMessage}', purchasesCount=${purchases?.size ?: 0}",
      )
      if (result.responseCode != BillingClient.BillingResponseCode.OK) {
        return resultForCode(result, productId)
      }

      // The update can list several purchases; only the one containing the requested product is
      // used, and "unknown" is returned when none matches.
      val purchase = purchases?.firstOrNull { productId in it.products }
      if (purchase == null) return mapOf("status" to "unknown", "productId" to productId)
      val status = ArflowBillingLogic.statusForPurchaseState(purchase.purchaseState)
      // A non-purchased state such as pending is returned without storing or acknowledging
      // anything.
      if (status != "purchased") return mapOf("status" to status, "productId" to productId)

      // revenueTransactionId is added only when the order ID is non-empty, so the key may be
      // missing from the result.
      val revenueTransactionId = revenueTransactionId(purchase)
      val revenueFields = revenueTransactionId
        ?.let { mapOf("revenueTransactionId" to it) }
        .orEmpty()

      // Consumables return the purchase token as transactionId because consume() needs that token;
      // they are not stored or acknowledged here.
      if (ArflowBillingLogic.isConsumable(purchase.products)) {
        return mapOf(
          "status" to status,
          "productId" to productId,
          "transactionId" to purchase.purchaseToken,
        ) + revenueFields
      }

      // Marks the product owned, queues revenue and acknowledges; the transactionId prefers
      // orderId and falls back to the purchase token.
      handleOwnedPurchase(purchase)
      return mapOf(
        "status" to status,
        "productId" to productId,
        "transactionId" to (purchase.orderId ?: purchase.purchaseToken),
      ) + revenueFields
    } finally {
      // Cleared before unlocking so the next purchase() starts with a fresh deferred.
      pendingPurchase = null
      purchaseMutex.unlock()
    }
  }

  // With strict false, a Play failure falls back to the stored unlocks; with strict true, the
  // error is passed to the caller.
  suspend fun ownedProductIds(strict: Boolean = false): List<String> {
    // Stored unlocks are always included, and any consumable IDs among them are dropped.
    val legacyUnlocks = ArflowBillingLogic
      .legacyOwnedProductIds(legacyPrefs.all)
      .filter { !ArflowBillingLogic.isConsumable(listOf(it)) }
    val playPurchases: List<Purchase> = try {
      ensureConnected()
      queryPlayPurchases()
    } catch (e: CancellationException) {
      throw e
    } catch (e: Throwable) {
      if (strict) throw e
      Log.w(TAG, "Play purchase query unavailable; using legacy unlocks only", e)
      emptyList()
    }
    val currentEntitlements =
      playPurchases.filter {
        it.purchaseState == Purchase.PurchaseState.PURCHASED &&
          !ArflowBillingLogic.isConsumable(it.products)
      }
    // Re-running handleOwnedPurchase refreshes the stored flags and acknowledges entitlements
    // bought while the app was not listening.
    currentEntitlements.forEach(::handleOwnedPurchase)
    return ArflowBillingLogic.mergeOwned(
      legacyUnlocks,
      currentEntitlements.flatMap { it.products },
    )
  }

  suspend fun diagnostics(): Map<String, Any?> {
    val legacyUnlocks = ArflowBillingLogic
      .legacyOwnedProductIds(legacyPrefs.all)
      .filter { !ArflowBillingLogic.isConsumable(listOf(it)) }
    // A missing Play Store package makes getPackageInfo throw, which is reported as "not
    // installed".
    val playStoreVersion = runCatching {
      context.packageManager.getPackageInfo(PLAY_STORE_PACKAGE, 0).versionName
    }.getOrNull() ?: "not installed"
    val base = mapOf<String, Any?>(
      "localUnlocks" to legacyUnlocks,
      "playStoreVersion" to playStoreVersion,
    )

    // Returns a map in both cases, carrying the stored unlocks and Play Store version even when
    // the connection fails.
    return try {
      ensureConnected()
      val purchases = queryPlayPurchases().map { p ->
        mapOf(
          "productIds" to p.products,
          "state" to ArflowBillingLogic.statusForPurchaseState(p.purchaseState),
          "acknowledged" to p.isAcknowledged,
          "orderId" to (p.orderId ?: ""),
          "purchaseTime" to p.purchaseTime.toDouble(),
        )
      }
      base + mapOf(
        "connected" to true,
        "error" to "",
        "playPurchases" to purchases,
      )
    } catch (e: CancellationException) {
      throw e
    } catch (e: Throwable) {
      base + mapOf(
        "connected" to false,
        "error" to (e.message ?: e.toString()),
        "playPurchases" to emptyList<Any>(),
      )
    }
  }

  /** Returns PURCHASED consumable purchases still reported by Google Play. */
  suspend fun unfinishedConsumables(): List<Map<String, Any>> {
    ensureConnected()
    // Keeps only PURCHASED consumables; each is keyed by its first product ID and carries the
    // token consume() expects.
    return queryPlayPurchases().mapNotNull { purchase ->
      if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED ||
        !ArflowBillingLogic.isConsumable(purchase.products)
      ) return@mapNotNull null

      mapOf(
        "productId" to purchase.products.first(),
        "transactionId" to purchase.purchaseToken,
      ) + (revenueTransactionId(purchase)
        ?.let { mapOf("revenueTransactionId" to it) + revenuePrice(purchase.products.first()) }
        .orEmpty())
    }
  }

  /** Consumes one consumable purchase by purchase token. */
  suspend fun consume(purchaseToken: String) {
    ensureConnected()
    val params = ConsumeParams.newBuilder()
      .setPurchaseToken(purchaseToken)
      .build()
    // The callback always resumes with the result, so failures are judged by isConsumeDone below
    // instead of throwing inside the callback.
    val result = suspendCancellableCoroutine { cont ->
      client.consumeAsync(params) { billingResult, _ ->
        cont.resume(billingResult)
      }
    }
    if (!ArflowBillingLogic.isConsumeDone(result.responseCode)) {
      throw IllegalStateException(
        "Couldn't finish Google Play purchase (${result.responseCode}): ${result.debugMessage}",
      )
    }
  }

  private suspend fun queryPlayPurchases(): List<Purchase> {
    val params = QueryPurchasesParams.newBuilder()
      .setProductType(BillingClient.ProductType.INAPP)
      .build()
    // Error codes resume with an exception, so callers see a failed query as a throw, not as an
    // empty list.
    return suspendCancellableCoroutine { cont ->
      client.queryPurchasesAsync(params) { result, list ->
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
          cont.resume(list)
        } else {
          cont.resumeWithException(
            IllegalStateException(
              "Couldn't check Google Play purchases (${result.responseCode}): ${result.debugMessage}",
            ),
          )
        }
      }
    }
  }

  // Called for purchase() results, background updates and ownedProductIds, so its steps must be
  // harmless to repeat for the same purchase.
  private fun handleOwnedPurchase(p: Purchase) {
    if (p.purchaseState != Purchase.PurchaseState.PURCHASED) return

    val editor = legacyPrefs.edit()
    // Each product in the purchase is stored as true under its product ID; apply() writes to disk
    // in the background.
    for (id in p.products) editor.putBoolean(id, true)
    editor.apply()

    // Revenue is queued only while unacknowledged, so a purchase already acknowledged earlier is
    // not queued again.
    if (!p.isAcknowledged) {
      enqueuePendingRevenue(p)
      val params = AcknowledgePurchaseParams.newBuilder()
        .setPurchaseToken(p.purchaseToken)
        .build()
      // Acknowledgement runs in the background and the result is only logged; nothing waits on it.
      client.acknowledgePurchase(params) { result ->
        if (result.responseCode != BillingClient.BillingResponseCode.OK) {
          Log.w(TAG, "acknowledgePurchase failed: ${result.responseCode} ${result.debugMessage}")
        }
      }
    }
  }

  private fun revenueTransactionId(p: Purchase): String? =
    p.orderId?.takeIf { it.isNotEmpty() }

  // Needs the product in the cache; if fetchProducts never loaded it, or it has no offer, no price
  // fields are returned.
  private fun revenuePrice(productId: String): Map<String, Any> {
    val details = synchronized(productDetails) { productDetails[productId] } ?: return emptyMap()
    val offer = details.oneTimePurchaseOfferDetails
      ?: details.oneTimePurchaseOfferDetailsList?.firstOrNull()
      ?: return emptyMap()
    return mapOf(
      "priceAmount" to offer.priceAmountMicros.toDouble() / 1_000_000.0,
      "currencyCode" to offer.priceCurrencyCode,
    )
  }

  // Appends one entry per order ID to a JSON array kept in revenuePrefs, skipping purchases with
  // no order ID or product.
  private fun enqueuePendingRevenue(p: Purchase) {
    val txId = revenueTransactionId(p) ?: return
    val productId = p.products.firstOrNull() ?: return

    // The read, append and write happen under revenueLock so concurrent callers cannot drop each
    // other's entries.
    synchronized(revenueLock) {
      val array = JSONArray(revenuePrefs.getString(PENDING_REVENUE_KEY, "[]"))
      for (index in 0 until array.length()) {
        // A matching transactionId means the purchase was already queued, so it is not added
        // twice.
        if (array.optJSONObject(index)?.optString("transactionId") == txId) return
      }
      val entry = JSONObject()
        .put("transactionId", txId)
        .put("productId", productId)
      revenuePrice(productId).forEach { (key, value) -> entry.put(key, value) }
      array.put(entry)
      revenuePrefs.edit().putString(PENDING_REVENUE_KEY, array.toString()).apply()
    }
  }

  // Reads the queue without removing entries; callers remove them with clearPendingRevenue once
  // they are reported.
  fun pendingRevenue(): List<Map<String, Any>> = synchronized(revenueLock) {
    val array = JSONArray(revenuePrefs.getString(PENDING_REVENUE_KEY, "[]"))
    (0 until array.length()).mapNotNull { index ->
      val entry = array.optJSONObject(index) ?: return@mapNotNull null
      buildMap<String, Any> {
        put("transactionId", entry.optString("transactionId"))
        put("productId", entry.optString("productId"))
        if (entry.has("priceAmount")) put("priceAmount", entry.optDouble("priceAmount"))
        if (entry.has("currencyCode")) put("currencyCode", entry.optString("currencyCode"))
      }
    }
  }

  // Rewrites the queue without the given IDs; entries that are not JSON objects are dropped too.
  fun clearPendingRevenue(transactionIds: List<String>) = synchronized(revenueLock) {
    val ids = transactionIds.toSet()
    val array = JSONArray(revenuePrefs.getString(PENDING_REVENUE_KEY, "[]"))
    val remaining = JSONArray()
    for (index in 0 until array.length()) {
      val entry = array.optJSONObject(index)
      if (entry != null && entry.optString("transactionId") !in ids) remaining.put(entry)
    }
    revenuePrefs.edit().putString(PENDING_REVENUE_KEY, remaining.toString()).apply()
  }

  // Turns a non-OK billing result into a status map, or throws when the code has no mapped status.
  private fun resultForCode(result: BillingResult, productId: String): Map<String, Any?> {
    val codeName = ArflowBillingLogic.responseCodeName(result.responseCode)
    val status = ArflowBillingLogic.statusForFlowResponse(result.responseCode)
      ?: throw IllegalStateException(
        "Purchase failed (${result.responseCode} $codeName): ${result.debugMessage}",
      )
    // A mapped "purchased" for a non-consumable is stored as owned even though no Purchase object
    // is available here.
    if (status == "purchased" && !ArflowBillingLogic.isConsumable(listOf(productId))) {
      legacyPrefs.edit().putBoolean(productId, true).apply()
    }
    return mapOf("status" to status, "productId" to productId)
  }

  // Checks isReady first without the lock, then again inside it, so callers queued behind a
  // successful connect return without reconnecting.
  private suspend fun ensureConnected() {
    if (client.isReady) return
    connectMutex.withLock {
      if (client.isReady) return
      Log.d(TAG, "ensureConnected: connecting BillingClient...")
      // A setup that never answers within CONNECT_TIMEOUT_MS (10 s) becomes null and is raised as
      // an error below.
      val result = withTimeoutOrNull(CONNECT_TIMEOUT_MS) {
        suspendCancellableCoroutine { cont ->
          client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(r: BillingResult) {
              Log.d(
                TAG,
                "onBillingSetupFinished: code=${r.responseCode} " +
                  "(${ArflowBillingLogic.responseCodeName(r.responseCode)}), " +
                  "debugMessage='${r.debugMessage}'",
              )
              // The isActive check stops a second resume if setup finishes again, for example
              // after a reconnect or timeout.
              if (cont.isActive) cont.resume(r)
            }
            // A disconnect is only logged; the next call sees isReady false and connects again.
            override fun onBillingServiceDisconnected() {
              Log.w(TAG, "onBillingServiceDisconnected: billing service disconnected")
            }
          })
        }
      }
      if (result == null) {
        Log.e(TAG, "ensureConnected timed out after ${CONNECT_TIMEOUT_MS}ms")
        throw IllegalStateException("Google Play billing didn't respond. Check that the Play Store is installed and signed in.")
      }
      if (result.responseCode != BillingClient.BillingResponseCode.OK) {
        val codeName = ArflowBillingLogic.responseCodeName(result.responseCode)
        Log.w(
          TAG,
          "ensureConnected failed: responseCode=${result.responseCode} ($codeName), " +
            "debugMessage='${result.debugMessage}'",
        )
        throw IllegalStateException(
          "Billing unavailable (${result.responseCode} $codeName): ${result.debugMessage}",
        )
      }
      Log.d(TAG, "ensureConnected: BillingClient successfully connected")
    }
  }

  // Loaded lazily, so this is safe even though the listener is created before this property in
  // declaration order.
  private val legacyPrefs by lazy {
    context.getSharedPreferences(LEGACY_PREFS_NAME, Context.MODE_PRIVATE)
  }

  private val revenuePrefs by lazy {
    context.getSharedPreferences(REVENUE_PREFS_NAME, Context.MODE_PRIVATE)
  }

  // Guards every read-modify-write of the pending revenue queue.
  private val revenueLock = Any()

  companion object {
    private const val TAG = "ArflowBilling"

    private const val CONNECT_TIMEOUT_MS = 10_000L
    private const val REVENUE_PREFS_NAME = "arflow_revenue"
    private const val LEGACY_PREFS_NAME = "purchases"
    private const val PENDING_REVENUE_KEY = "pendingRevenueTransactions"
    private const val PLAY_STORE_PACKAGE = "com.android.vending"
  }
}
