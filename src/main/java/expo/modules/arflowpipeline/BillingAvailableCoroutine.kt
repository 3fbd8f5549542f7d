/*
 * Suspending call that returns the result of module.billing.isAvailable unchanged to its caller.
 */
package expo.modules.arflowpipeline

import kotlinx.coroutines.CoroutineScope

class BillingAvailableCoroutine(
    private val module: ArflowPipelineModule
) {
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? = module.billing.isAvailable()
}
