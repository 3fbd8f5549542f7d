// Stand-in for the Google Play Billing client API (com.android.billingclient.api). Play's billing
// service can't be had here; these are plain value types for the in-memory client, which answers
// unpaid.
package com.android.billingclient.api

class BillingResult(val responseCode: Int, val debugMessage: String = "") {
  override fun toString() = "BillingResult(responseCode=$responseCode, debugMessage='$debugMessage')"
}

class ProductDetails(
  val productId: String,
  val name: String,
  val description: String,
  val oneTimePurchaseOfferDetails: OneTimePurchaseOfferDetails?,
  val oneTimePurchaseOfferDetailsList: List<OneTimePurchaseOfferDetails>?,
) {
  class OneTimePurchaseOfferDetails(
    val formattedPrice: String,
    val priceAmountMicros: Long,
    val priceCurrencyCode: String,
    val offerToken: String,
  )
}

class UnfetchedProduct(val productId: String, val productType: String, val statusCode: Int)

class QueryProductDetailsResult(
  val productDetailsList: List<ProductDetails>,
  val unfetchedProductList: List<UnfetchedProduct>,
)

data class Purchase(
  val products: List<String>,
  val purchaseState: Int,
  val purchaseToken: String,
  val orderId: String? = null,
  val isAcknowledged: Boolean = false,
  val purchaseTime: Long = 0L,
) {
  object PurchaseState {
    const val PURCHASED = 1
    const val PENDING = 2
  }
}
