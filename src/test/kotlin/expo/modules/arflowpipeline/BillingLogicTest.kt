/*
 * Drives the billing functions through ModuleHost against a scriptable BillingClient and checks
 * their results, exact error messages, the purchases preferences and emitted events. Each test
 * sets BillingClient's shared static state (setup and launch response codes, the purchase flow,
 * products and held purchases) and then calls the module by function name. StoreFixtures supplies
 * purchases, preferences and the failure helper that captures a thrown error. Because that state
 * is static, reset runs both before and after every test so nothing carries into the next one.
 */
package expo.modules.arflowpipeline

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase.PurchaseState.PENDING
import expo.modules.arflowpipeline.StoreFixtures.app
import expo.modules.arflowpipeline.StoreFixtures.bought
import expo.modules.arflowpipeline.StoreFixtures.failure
import expo.modules.arflowpipeline.StoreFixtures.flowEnds
import expo.modules.arflowpipeline.StoreFixtures.prefs
import expo.modules.arflowpipeline.StoreFixtures.pro
import expo.modules.kotlin.exception.Exceptions
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Rules and error paths of ArflowPlayBilling and ArflowBillingLogic, through the module. */
@RunWith(RobolectricTestRunner::class)
class BillingLogicTest {
  /**
   * Expected verbatim whenever setup is refused with code 3, so any change to how the billing code
   * words this error breaks both tests that compare against it.
   */
  private val refused = "Billing unavailable (3 BILLING_UNAVAILABLE): setup refused"

  /**
   * Running on both sides means a failed test still leaves no scripted codes, products or
   * purchases behind.
   */
  @Before @After
  fun reset() = BillingClient.reset()

  private fun buy(host: ModuleHost, id: String) = host.call("purchaseStoreProductAsync", id)

  private fun outcome(status: String) = mapOf("status" to status, "productId" to "pro_unlock")

  @Test
  fun unreachableBillingAsksNothingForNoIdsAndReportsTheRefusal() {
    BillingClient.setupResponseCode = 3
    val host = ModuleHost()
    // An empty id list returns an empty list although setup was refused, while a non-empty list
    // fails with the refusal.
    assertEquals(emptyList<Any>(), host.call("fetchStoreProductsAsync", emptyList<String>()))
    assertEquals(refused, failure { host.call("fetchStoreProductsAsync", listOf("pro_unlock")) }.message)
    assertEquals(refused, failure { host.call("getUnfinishedConsumablesAsync") }.message)
    // Availability reports false instead of throwing, and the diagnostics map carries the same
    // refusal text plus an empty Play purchase list.
    assertEquals(false, host.call("isBillingAvailableAsync"))
    val diagnostics = host.call("getBillingDiagnosticsAsync") as Map<*, *>
    assertEquals(
      listOf(false, refused, emptyList<Any>(), "not installed"),
      listOf("connected", "error", "playPurchases", "playStoreVersion").map { diagnostics[it] },
    )
  }

  @Test
  fun entitlementsMergeTrueLocalUnlocksWithPlayOnesAndFallBackToLocalOnly() {
    // Only Boolean true values count as local unlocks: fx_off is false and old is a String, so
    // neither appears in either result.
    prefs("purchases").edit().putBoolean("theme_pack", true).putBoolean("pro_unlock", true)
      .putBoolean("sadoshi_18_pack", true).putBoolean("fx_off", false).putString("old", "true").commit()
    listOf(
      bought("pro_unlock", "t1"), bought("sadoshi_45_pack", "t2"), bought("fx_pack", "t3"),
      bought("late_pack", "t4", state = PENDING),
    ).forEach(BillingClient::addPurchase)
    // The sadoshi packs are left out whether they come from preferences or from Play, and the
    // PENDING late_pack is left out too.
    assertEquals(listOf("pro_unlock", "theme_pack", "fx_pack"), ModuleHost().call("getAvailableEntitlementsAsync"))

    BillingClient.setupResponseCode = 3
    val host = ModuleHost()
    // fx_pack appears here although Play is unreachable, so the first host's call saved it
    // locally, and this fallback list comes back in alphabetical order.
    assertEquals(listOf("fx_pack", "pro_unlock", "theme_pack"), host.call("getAvailableEntitlementsAsync"))
    // Restore does not fall back to local unlocks; it fails with the refusal.
    assertEquals(refused, failure { host.call("restoreStorePurchasesAsync") }.message)
  }

  @Test
  fun purchaseRejectsWithoutActivityUnknownProductsAndRefusedLaunchesAndReportsCancel() {
    pro()
    val noActivity = ModuleHost(withActivity = false)
    // Without a current activity the purchase fails with MissingActivity before billing is asked
    // anything.
    assertTrue(failure { buy(noActivity, "pro_unlock") } is Exceptions.MissingActivity)
    val host = ModuleHost()
    // With no scripted purchase flow the outcome is cancelled, not an error.
    assertEquals(outcome("cancelled"), buy(host, "pro_unlock"))
    assertEquals("Product not found in Google Play: nope", failure { buy(host, "nope") }.message)
    // Set after the host exists, so only the next purchase launch is refused.
    BillingClient.launchResponseCode = 3
    assertEquals(
      "Purchase failed (3 BILLING_UNAVAILABLE): launch refused",
      failure { buy(host, "pro_unlock") }.message,
    )
    // None of the cancelled or failed attempts above wrote an unlock.
    assertTrue(prefs("purchases").all.isEmpty())
  }

  @Test
  fun purchaseOutcomesForConsumablesPendingOwnedAndOtherProducts() {
    // The price is also given in micros: 1_990_000 matches the $1.99 label.
    BillingClient.addProduct("sadoshi_18_pack", "18 Sadoshi", "Token pack", "$1.99", 1_990_000, "USD")
    pro()
    flowEnds()
    val host = ModuleHost()
    assertEquals(
      mapOf(
        "status" to "purchased", "productId" to "sadoshi_18_pack",
        "transactionId" to "tok-sadoshi_18_pack", "revenueTransactionId" to "GPA.sadoshi_18_pack",
      ),
      buy(host, "sadoshi_18_pack"),
    )
    // The consumable comes back purchased with its token and order id, but is left unacknowledged
    // for a later finish call.
    assertFalse(BillingClient.heldPurchases.single().isAcknowledged)

    flowEnds(PENDING)
    // A pending purchase yields pending and stores no unlock.
    assertEquals(outcome("pending"), buy(host, "pro_unlock"))
    assertTrue(prefs("purchases").all.isEmpty())

    BillingClient.purchaseFlow = { BillingResult(0) to listOf(bought("theme_pack", "t9")) }
    // A successful flow that only returns a different product gives unknown for the requested id.
    assertEquals(outcome("unknown"), buy(host, "pro_unlock"))

    BillingClient.purchaseFlow = { BillingResult(7, "owned") to null }
    // Response 7 with the message owned and no purchases is still reported as purchased, and the
    // unlock is saved as true.
    assertEquals(outcome("purchased"), buy(host, "pro_unlock"))
    assertEquals(mapOf("pro_unlock" to true), prefs("purchases").all)
    // The flows' own updates went to the waiting calls, not out as background changes.
    assertEquals(emptyList<Any>(), host.events)
  }

  @Test
  fun revenueIsQueuedOnceAndOnlyWithAnOrderId() {
    // pro_unlock carries an order id; theme_pack does not, so only pro_unlock may be queued as
    // revenue.
    BillingClient.addPurchase(bought("pro_unlock", "t1", "GPA.1"))
    BillingClient.addPurchase(bought("theme_pack", "t2"))
    val host = ModuleHost()
    host.call("getAvailableEntitlementsAsync")
    // The acknowledgement was lost, so Play reports the purchase unacknowledged again.
    BillingClient.addPurchase(bought("pro_unlock", "t1", "GPA.1"))
    // The second read sees the same order id again, yet the queue below holds it once.
    host.call("getAvailableEntitlementsAsync")
    assertEquals(
      listOf(mapOf("transactionId" to "GPA.1", "productId" to "pro_unlock")),
      host.call("getPendingRevenueTransactionsAsync"),
    )
    assertTrue(BillingClient.heldPurchases.all { it.isAcknowledged })
  }

  @Test
  fun unfinishedConsumablesSkipPendingAndUnlocksAndAGoneTokenCountsAsFinished() {
    // 3_990_000 micros is the 3.99 that the unfinished entry reports, along with EUR.
    BillingClient.addProduct("sadoshi_45_pack", "45 Sadoshi", "Token pack", "3,99 €", 3_990_000, "EUR")
    BillingClient.addPurchase(bought("sadoshi_45_pack", "t1", "GPA.1"))
    BillingClient.addPurchase(bought("sadoshi_18_pack", "t2", "GPA.2", state = PENDING))
    // The PENDING pack above and this unlock are both excluded, leaving only sadoshi_45_pack as
    // unfinished.
    BillingClient.addPurchase(bought("pro_unlock", "t3", "GPA.3"))
    val host = ModuleHost()
    host.call("fetchStoreProductsAsync", listOf("sadoshi_45_pack"))
    assertEquals(
      listOf(
        mapOf(
          "productId" to "sadoshi_45_pack", "transactionId" to "t1", "revenueTransactionId" to "GPA.1",
          "priceAmount" to 3.99, "currencyCode" to "EUR",
        ),
      ),
      host.call("getUnfinishedConsumablesAsync"),
    )
    // Finishing a token that Play no longer holds returns Unit instead of throwing.
    assertEquals(Unit, host.call("finishConsumableAsync", "gone"))
  }

  @Test
  fun backgroundUpdatesThatFailedOrArePendingAreDropped() {
    val host = ModuleHost()
    // Billing is used once before the updates are pushed.
    host.call("isBillingAvailableAsync")
    // A failed update is dropped even though it carries a purchase.
    BillingClient.sendPurchasesUpdate(BillingResult(6, "error"), listOf(bought("pro_unlock", "t1")))
    BillingClient.sendPurchasesUpdate(
      BillingResult(0),
      listOf(bought("theme_pack", "t2", state = PENDING), bought("sadoshi_18_pack", "t3", state = PENDING)),
    )
    // Neither update produced an event or saved an unlock.
    assertEquals(emptyList<Any>(), host.events)
    assertTrue(prefs("purchases").all.isEmpty())
  }

  @Test
  fun legacyBalanceIsNullWithoutDatabaseOrTable() {
    val host = ModuleHost()
    // Clearing with no database present does not throw, and the read gives null.
    host.call("clearLegacySadoshiBalanceAsync")
    assertNull(host.call("readLegacySadoshiBalanceAsync"))
    // A database without the table: the SQLite error reads as no balance.
    SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("RKStorage").apply { parentFile!!.mkdirs() }, null)
      .close()
    host.call("clearLegacySadoshiBalanceAsync")
    assertNull(host.call("readLegacySadoshiBalanceAsync"))
  }

  @Test
  fun codeRedemptionNeedsAnActivityAndFallsBackWithoutThePlayStore() {
    val noActivity = ModuleHost(withActivity = false)
    assertTrue(failure { noActivity.call("presentCodeRedemptionAsync") } is Exceptions.MissingActivity)
    val page = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/redeem"))
    // With this check on, Robolectric only starts activities that resolve, and just the web page
    // below is registered.
    shadowOf(app).checkActivities(true)
    shadowOf(app.packageManager).addResolveInfoForIntent(
      page,
      ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "com.browser"; name = "Browser" } },
    )
    val host = ModuleHost()
    host.call("presentCodeRedemptionAsync")
    val started = shadowOf(host.activity).nextStartedActivity
    assertEquals(page.data, started.data)
    // The opened intent is the redeem page with no package pinned, so any browser may handle it.
    assertNull(started.`package`)
  }
}
