/*
 * Forwards the first five host arguments, each cast to String, to the module's
 * sadoshiTransport.transfer and returns its result.
 */
package expo.modules.arflowpipeline

import kotlinx.coroutines.CoroutineScope

class SadoshiTransferCoroutine(
    private val module: ArflowPipelineModule
) {
  /**
   * Fewer than five arguments, or any argument that is null or not a String, makes this call
   * throw.
   */
  suspend operator fun invoke(scope: CoroutineScope, args: Array<Any?>): Any? = module.sadoshiTransport.transfer(args[0] as String, args[1] as String, args[2] as String, args[3] as String, args[4] as String)
}
