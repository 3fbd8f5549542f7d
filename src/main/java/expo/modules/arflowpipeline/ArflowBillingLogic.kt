package expo.modules.arflowpipeline

/**
 * Pure, Android-framework-free billing decision logic, so it can be
 * unit-tested on the plain JVM.
 *
 * All Play Billing integer constants are inlined as literals so this file
 * needs no Android runtime.
 */
object ArflowBillingLogic {
    /** The consumable pack product ids. Everything else is treated as a
     * non-consumable lifetime entitlement. */
    val CONSUMABLE_PRODUCT_IDS = setOf("sadoshi_18_pack", "sadoshi_45_pack")

    /** A purchase is consumable if any of its products is a known consumable
     * pack id; otherwise it is treated as a lifetime non-consumable. */
    fun isConsumable(productIds: List<String>): Boolean =
        productIds.any { it in CONSUMABLE_PRODUCT_IDS }

    /**
     * Derive the "owned" set from a stored preferences map. Only entries whose
     * value is exactly `true` count; any other value is skipped rather than
     * coerced. The result is sorted.
     */
    fun legacyOwnedProductIds(prefs: Map<String, Any?>): List<String> =
        prefs.filterValues { it == true }.keys.sorted()

    /**
     * Union the legacy owned ids with the Play-owned ids, without duplicates,
     * keeping first-seen order (legacy first).
     */
    fun mergeOwned(legacy: List<String>, play: List<String>): List<String> =
        (legacy.toSet() + play.toSet()).toList()

    /**
     * Map a billing-flow response code to this module's JS-facing status string:
     * USER_CANCELED -> "cancelled", ITEM_ALREADY_OWNED -> "purchased", and
     * `null` for every other code.
     */
    fun statusForFlowResponse(responseCode: Int): String? = when (responseCode) {
        // ITEM_ALREADY_OWNED is reported as "purchased"; OK (0) falls through to null like every
        // other code.
        7 -> "purchased"
        1 -> "cancelled"
        else -> null
    }

    /** Map a `Purchase.getPurchaseState()` value (1 = PURCHASED, 2 = PENDING)
     * to a status string. */
    fun statusForPurchaseState(purchaseState: Int): String = when (purchaseState) {
        // Any other state, including 0, maps to "unknown".
        1 -> "purchased"
        2 -> "pending"
        else -> "unknown"
    }

    /** Human-readable name for a Play Billing response code, plus a fallback
     * for unknown codes. These values are the `BillingResponseCode` constants. */
    fun responseCodeName(responseCode: Int): String = when (responseCode) {
        // These literals must match the Play Billing constants. Codes 9 to 11 have no name here
        // and come out as "UNKNOWN_CODE_9" and so on.
        0 -> "OK"
        1 -> "USER_CANCELED"
        2 -> "SERVICE_UNAVAILABLE"
        3 -> "BILLING_UNAVAILABLE"
        4 -> "ITEM_UNAVAILABLE"
        5 -> "DEVELOPER_ERROR"
        6 -> "ERROR"
        7 -> "ITEM_ALREADY_OWNED"
        8 -> "ITEM_NOT_OWNED"
        12 -> "NETWORK_ERROR"
        -1 -> "SERVICE_DISCONNECTED"
        -2 -> "FEATURE_NOT_SUPPORTED"
        -3 -> "SERVICE_TIMEOUT"
        else -> "UNKNOWN_CODE_$responseCode"
    }

    /**
     * Human-readable name for the status code of a product whose details could
     * not be fetched, plus a fallback for unknown codes.
     */
    fun unfetchedStatusName(statusCode: Int): String = when (statusCode) {
        // Status 1 has no name here and comes out as "STATUS_1".
        0 -> "UNKNOWN"
        2 -> "INVALID_PRODUCT_ID_FORMAT"
        3 -> "PRODUCT_NOT_FOUND"
        4 -> "NO_ELIGIBLE_OFFER"
        else -> "STATUS_$statusCode"
    }

    /**
     * A consume call is "done" for both `OK` and `ITEM_NOT_OWNED` (the purchase
     * was already consumed). Any other code means the consume did not take
     * effect.
     */
    fun isConsumeDone(responseCode: Int): Boolean = responseCode == 0 || responseCode == 8
}
