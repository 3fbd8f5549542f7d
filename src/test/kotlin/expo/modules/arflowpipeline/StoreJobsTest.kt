/*
 * Tests the store and purchase calls of the module through ModuleHost against the in-memory
 * billing stub, with StoreFixtures seeding that stub, SharedPreferences and a legacy SQLite
 * key-value table. Each test builds a ModuleHost, then checks what host.call returns and what
 * host.events records. Where a purchase flow is left open, the test starts the call through
 * host.definition.call and drives it with pumpUntil. The billing stub keeps its catalog, held
 * purchases, listeners and hooks in static fields shared by every client, so each test starts and
 * ends by resetting it.
 */
package expo.modules.arflowpipeline

import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Looper
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.Purchase.PurchaseState.PURCHASED
import expo.modules.arflowpipeline.StoreFixtures.app
import expo.modules.arflowpipeline.StoreFixtures.bought
import expo.modules.arflowpipeline.StoreFixtures.flowEnds
import expo.modules.arflowpipeline.StoreFixtures.legacyDb
import expo.modules.arflowpipeline.StoreFixtures.legacyKeys
import expo.modules.arflowpipeline.StoreFixtures.prefs
import expo.modules.arflowpipeline.StoreFixtures.pro
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Helpers shared by the store tests. */
object StoreFixtures {
  val app: Application get() = RuntimeEnvironment.getApplication()
  fun prefs(name: String) = app.getSharedPreferences(name, Context.MODE_PRIVATE)
  /**
   * Registers the product at 4,990,000 micros, which the module reports as priceAmount 4.99.
   */
  fun pro() = BillingClient.addProduct("pro_unlock", "Pro", "All effects", "$4.99", 4_990_000, "USD")
  fun bought(id: String, token: String, orderId: String? = null, state: Int = PURCHASED, acked: Boolean = false) =
    Purchase(listOf(id), state, token, orderId, acked)
  /** Every billing flow ends with [state] for the product asked for. */
  fun flowEnds(state: Int = PURCHASED) {
    // The store holds each purchase under token "tok-<id>" with order id "GPA.<id>", so buying
    // pro_unlock gives the transactionId "GPA.pro_unlock" checked in the purchase test.
    BillingClient.purchaseFlow = { id -> BillingResult(0) to listOf(bought(id, "tok-$id", "GPA.$id", state)) }
  }
  /** What a module call rejects with. */
  fun failure(call: () -> Any?): Throwable =
    runCatching(call).exceptionOrNull() ?: throw AssertionError("no rejection")
  /**
   * The table is created without IF NOT EXISTS, so this can be called only once per test.
   */
  fun legacyDb(vararg rows: Pair<String, String>) {
    // Without the parent folder, openOrCreateDatabase has nowhere to create the file.
    val file = app.getDatabasePath("RKStorage").apply { parentFile!!.mkdirs() }
    SQLiteDatabase.openOrCreateDatabase(file, null).use { db ->
      db.execSQL("CREATE TABLE catalystLocalStorage (key TEXT PRIMARY KEY, value TEXT NOT NULL)")
      rows.forEach { (k, v) -> db.execSQL("INSERT INTO catalystLocalStorage VALUES (?, ?)", arrayOf(k, v)) }
    }
  }
  /**
   * Keys are sorted so assertions don't depend on row order, and the sequence ends at the first
   * row moveToNext can't reach.
   */
  fun legacyKeys(): List<String> =
    SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("RKStorage"), null).use { db ->
      db.rawQuery("SELECT key FROM catalystLocalStorage ORDER BY key", null).use { c ->
        generateSequence { if (c.moveToNext()) c.getString(0) else null }.toList()
      }
    }
}

@RunWith(RobolectricTestRunner::class)
class StoreJobsTest {
  /**
   * Running on both sides keeps products, purchases and listeners from an earlier test, or from a
   * failed one, out of the next.
   */
  @Before @After
  fun reset() = BillingClient.reset()

  @Test
  fun fetchStoreProductsGivesTheCatalogDetails() {
    pro()
    // The stub reports "unknown_id" as unfetched, and only the found product is expected in the
    // answer.
    assertEquals(
      listOf(
        mapOf(
          "productId" to "pro_unlock", "title" to "Pro", "description" to "All effects",
          "price" to "$4.99", "priceAmount" to 4.99, "currencyCode" to "USD",
        ),
      ),
      ModuleHost().call("fetchStoreProductsAsync", listOf("pro_unlock", "unknown_id")),
    )
  }

  @Test
  fun purchaseStoreProductKeepsAcknowledgesAndQueuesAnUnlock() {
    pro()
    flowEnds()
    val host = ModuleHost()
    assertEquals(
      mapOf(
        "status" to "purchased", "productId" to "pro_unlock",
        "transactionId" to "GPA.pro_unlock", "revenueTransactionId" to "GPA.pro_unlock",
      ),
      host.call("purchaseStoreProductAsync", "pro_unlock"),
    )
    // A completed purchase is kept as a true flag under its product id in the "purchases"
    // preferences.
    assertTrue(prefs("purchases").getBoolean("pro_unlock", false))
    // The stub marks a held purchase acknowledged only when acknowledgePurchase gets its token.
    assertTrue(BillingClient.heldPurchases.single().isAcknowledged)
    assertEquals(listOf("pro_unlock"), host.call("getAvailableEntitlementsAsync"))
    assertEquals(
      listOf(
        mapOf(
          "transactionId" to "GPA.pro_unlock", "productId" to "pro_unlock",
          "priceAmount" to 4.99, "currencyCode" to "USD",
        ),
      ),
      host.call("getPendingRevenueTransactionsAsync"),
    )
  }

  @Test
  fun aSecondPurchaseWaitsForTheFirstFlowsResult() {
    pro()
    BillingClient.addProduct("theme_pack", "Themes", "More themes", "$1.99", 1_990_000, "USD")
    // Each flow stays open until the store answers it.
    val launched = CopyOnWriteArrayList<String>()
    // A null answer leaves each flow open until sendPurchasesUpdate settles it, and the list
    // records which flows actually launched.
    BillingClient.purchaseFlow = { id -> launched += id; null }
    val host = ModuleHost()
    val first = host.definition.call("purchaseStoreProductAsync", listOf("pro_unlock"))
    host.pumpUntil { launched.size == 1 }
    val second = host.definition.call("purchaseStoreProductAsync", listOf("theme_pack"))
    // About 200 ms of main-looper work gives the second call time to launch early if it didn't
    // wait, and the next assertion shows that it did not.
    repeat(50) { Thread.sleep(4); shadowOf(Looper.getMainLooper()).idle() }
    assertEquals(listOf("pro_unlock"), launched)
    // Settling the first flow is what should let the second one launch.
    BillingClient.sendPurchasesUpdate(BillingResult(0), listOf(bought("pro_unlock", "t1", "GPA.1")))
    host.pumpUntil { launched.size == 2 }
    BillingClient.sendPurchasesUpdate(BillingResult(0), listOf(bought("theme_pack", "t2", "GPA.2")))
    host.pumpUntil { first.isCompleted && second.isCompleted }
    assertEquals(
      listOf("purchased" to "pro_unlock", "purchased" to "theme_pack"),
      listOf(first, second).map { (runBlocking { it.await() } as Map<*, *>).let { r -> r["status"] to r["productId"] } },
    )
  }

  @Test
  fun entitlementsFollowAPurchaseThatCompletesLater() {
    val host = ModuleHost()
    assertEquals(emptyList<String>(), host.call("getAvailableEntitlementsAsync"))
    // An update outside any flow, as Play sends for a purchase that completes later, should raise
    // one entitlements event with no payload.
    BillingClient.sendPurchasesUpdate(BillingResult(0), listOf(bought("pro_unlock", "t1", "GPA.1")))
    assertEquals(listOf(emptyMap<String, Any?>()), host.events("onStoreEntitlementsUpdated"))
    assertEquals(listOf("pro_unlock"), host.call("restoreStorePurchasesAsync"))
  }

  @Test
  fun billingStatusReportsConnectionUnlocksAndPurchases() {
    // commit writes synchronously, so the unlock is stored before the host reads it.
    prefs("purchases").edit().putBoolean("theme_pack", true).commit()
    // The diagnostics read the Play Store's versionName from this installed package.
    shadowOf(app.packageManager).installPackage(
      PackageInfo().apply { packageName = "com.android.vending"; versionName = "40.1.2" },
    )
    // The held purchaseTime of 1,000 comes back as the double 1000.0.
    BillingClient.addPurchase(bought("pro_unlock", "t1", "GPA.1", acked = true).copy(purchaseTime = 1_000))
    val host = ModuleHost()
    assertEquals(true, host.call("isBillingAvailableAsync"))
    assertEquals(
      mapOf(
        "localUnlocks" to listOf("theme_pack"), "playStoreVersion" to "40.1.2", "connected" to true, "error" to "",
        "playPurchases" to listOf(
          mapOf(
            "productIds" to listOf("pro_unlock"), "state" to "purchased", "acknowledged" to true,
            "orderId" to "GPA.1", "purchaseTime" to 1000.0,
          ),
        ),
      ),
      host.call("getBillingDiagnosticsAsync"),
    )
  }

  @Test
  fun consumablesAreAnnouncedListedAndFinished() {
    val host = ModuleHost()
    assertEquals(emptyList<Any>(), host.call("getUnfinishedConsumablesAsync"))
    // This purchase has no order id, so the listing below uses its token "tok-18" as the
    // transactionId.
    BillingClient.sendPurchasesUpdate(BillingResult(0), listOf(bought("sadoshi_18_pack", "tok-18")))
    assertEquals(listOf(emptyMap<String, Any?>()), host.events("onStoreConsumablesUpdated"))
    assertEquals(
      listOf(mapOf("productId" to "sadoshi_18_pack", "transactionId" to "tok-18")),
      host.call("getUnfinishedConsumablesAsync"),
    )
    // Finishing by token removes the purchase from the unfinished list.
    host.call("finishConsumableAsync", "tok-18")
    assertEquals(emptyList<Any>(), host.call("getUnfinishedConsumablesAsync"))
  }

  @Test
  fun pendingRevenueIsListedAndClearedById() {
    BillingClient.addPurchase(bought("pro_unlock", "t1", "GPA.1"))
    BillingClient.addPurchase(bought("theme_pack", "t2", "GPA.2"))
    val host = ModuleHost()
    // Reading entitlements is what queues the held purchases as pending revenue here.
    host.call("getAvailableEntitlementsAsync")
    val queued = host.call("getPendingRevenueTransactionsAsync") as List<*>
    assertEquals(listOf("GPA.1", "GPA.2"), queued.map { (it as Map<*, *>)["transactionId"] })
    host.call("clearPendingRevenueTransactionsAsync", listOf("GPA.1"))
    // With no catalog entry in this test, the queued entry carries no priceAmount or currencyCode,
    // unlike the entry in the purchase test.
    assertEquals(
      listOf(mapOf("transactionId" to "GPA.2", "productId" to "theme_pack")),
      host.call("getPendingRevenueTransactionsAsync"),
    )
  }

  @Test
  fun legacyBalanceIsReadAndCleared() {
    // Clearing should drop both "@sadoshi_" keys and leave "@other" in place.
    legacyDb("@sadoshi_token_balance" to "42", "@sadoshi_token_history" to "[]", "@other" to "x")
    val host = ModuleHost()
    assertEquals("42", host.call("readLegacySadoshiBalanceAsync"))
    host.call("clearLegacySadoshiBalanceAsync")
    assertEquals(listOf("@other"), legacyKeys())
    assertNull(host.call("readLegacySadoshiBalanceAsync"))
  }

  @Test
  fun codeRedemptionOpensThePlayRedeemPage() {
    val host = ModuleHost()
    host.call("presentCodeRedemptionAsync")
    val intent = shadowOf(host.activity).nextStartedActivity
    assertEquals(Intent.ACTION_VIEW, intent.action)
    assertEquals(Uri.parse("https://play.google.com/redeem"), intent.data)
    // Setting the package aims the view intent at the Play Store app instead of any browser.
    assertEquals("com.android.vending", intent.`package`)
  }
}
