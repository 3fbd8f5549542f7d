/*
 * Suspending call that answers with whatever module.billing.ownedProductIds returns when called
 * with no argument.
 */
package expo.modules.arflowpipeline

import kotlinx.coroutines.CoroutineScope

class AvailableEntitlementsCoroutine(
    private val module: ArflowPipelineModule
) {
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? = module.billing.ownedProductIds()
}
