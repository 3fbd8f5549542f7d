/*
 * Passes the current activity and the first argument, cast to String, to module.billing.purchase.
 */
package expo.modules.arflowpipeline

import expo.modules.kotlin.exception.Exceptions
import kotlinx.coroutines.CoroutineScope

class PurchaseCoroutine(
    private val module: ArflowPipelineModule
) {
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? {
    // With no current activity, MissingActivity is thrown before billing is touched.
    val activity = module.appContext.currentActivity ?: throw Exceptions.MissingActivity()
    return module.billing.purchase(activity, args[0] as String)
  }
}
