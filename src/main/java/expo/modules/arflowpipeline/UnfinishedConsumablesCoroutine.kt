/*
 * Suspending call that returns the result of module.billing.unfinishedConsumables unchanged to its
 * caller.
 */
package expo.modules.arflowpipeline

import kotlinx.coroutines.CoroutineScope

class UnfinishedConsumablesCoroutine(
    private val module: ArflowPipelineModule
) {
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? = module.billing.unfinishedConsumables()
}
