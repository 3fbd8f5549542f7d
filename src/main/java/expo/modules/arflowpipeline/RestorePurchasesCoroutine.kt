/*
 * Returns module.billing.ownedProductIds called with true, where the entitlements call passes no
 * argument.
 */
package expo.modules.arflowpipeline

import kotlinx.coroutines.CoroutineScope

class RestorePurchasesCoroutine(
    private val module: ArflowPipelineModule
) {
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? = module.billing.ownedProductIds(true)
}
