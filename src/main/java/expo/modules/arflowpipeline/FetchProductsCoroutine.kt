/*
 * Forwards the first argument, cast to List<String>, to module.billing.fetchProducts and returns
 * its result.
 */
package expo.modules.arflowpipeline

import kotlinx.coroutines.CoroutineScope

class FetchProductsCoroutine(
    private val module: ArflowPipelineModule
) {
  /**
   * Only the List itself is checked at runtime, not whether its elements are Strings.
   */
  @Suppress("UNCHECKED_CAST")
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? = module.billing.fetchProducts(args[0] as List<String>)
}
