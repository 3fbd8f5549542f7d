// Stand-in for the Google Play Billing client API (com.android.billingclient.api). Play's billing
// service can't be had here; these are the plain request parameters of the in-memory client, which
// answers unpaid.
package com.android.billingclient.api

class PendingPurchasesParams private constructor() {
  class Builder internal constructor() {
    /**
     * This stub ignores the call and build never checks it, whereas in Play Billing build throws
     * unless one-time products are enabled.
     */
    fun enableOneTimeProducts(): Builder = this
    fun build() = PendingPurchasesParams()
  }

  companion object {
    fun newBuilder() = Builder()
  }
}

class QueryProductDetailsParams private constructor(val productList: List<Product>) {
  class Product private constructor(val productId: String, val productType: String) {
    class Builder internal constructor() {
      private var productId = ""
      private var productType = ""
      fun setProductId(productId: String): Builder = apply { this.productId = productId }
      fun setProductType(productType: String): Builder = apply { this.productType = productType }
      fun build() = Product(productId, productType)
    }

    companion object {
      fun newBuilder() = Builder()
    }
  }

  class Builder internal constructor() {
    private var productList: List<Product> = emptyList()
    fun setProductList(productList: List<Product>): Builder = apply { this.productList = productList }
    fun build() = QueryProductDetailsParams(productList)
  }

  companion object {
    fun newBuilder() = Builder()
  }
}

class QueryPurchasesParams private constructor(val productType: String) {
  class Builder internal constructor() {
    private var productType = ""
    fun setProductType(productType: String): Builder = apply { this.productType = productType }
    fun build() = QueryPurchasesParams(productType)
  }

  companion object {
    fun newBuilder() = Builder()
  }
}

class BillingFlowParams private constructor(val productDetailsParamsList: List<ProductDetailsParams>) {
  class ProductDetailsParams private constructor(
    val productDetails: ProductDetails?,
    val offerToken: String?,
  ) {
    class Builder internal constructor() {
      private var productDetails: ProductDetails? = null
      private var offerToken: String? = null
      fun setProductDetails(productDetails: ProductDetails): Builder =
        apply { this.productDetails = productDetails }
      fun setOfferToken(offerToken: String): Builder = apply { this.offerToken = offerToken }
      fun build() = ProductDetailsParams(productDetails, offerToken)
    }

    companion object {
      fun newBuilder() = Builder()
    }
  }

  class Builder internal constructor() {
    private var list: List<ProductDetailsParams> = emptyList()
    fun setProductDetailsParamsList(list: List<ProductDetailsParams>): Builder =
      apply { this.list = list }
    fun build() = BillingFlowParams(list)
  }

  companion object {
    fun newBuilder() = Builder()
  }
}

class AcknowledgePurchaseParams private constructor(val purchaseToken: String) {
  class Builder internal constructor() {
    private var purchaseToken = ""
    fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }
    fun build() = AcknowledgePurchaseParams(purchaseToken)
  }

  companion object {
    fun newBuilder() = Builder()
  }
}

class ConsumeParams private constructor(val purchaseToken: String) {
  class Builder internal constructor() {
    private var purchaseToken = ""
    fun setPurchaseToken(purchaseToken: String): Builder = apply { this.purchaseToken = purchaseToken }
    fun build() = ConsumeParams(purchaseToken)
  }

  companion object {
    fun newBuilder() = Builder()
  }
}
