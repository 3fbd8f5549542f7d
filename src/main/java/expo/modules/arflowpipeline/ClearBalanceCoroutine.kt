/*
 * Suspending callable that runs ArflowLegacySadoshi.clear with the module's application context.
 */
package expo.modules.arflowpipeline

class ClearBalanceCoroutine(private val module: ArflowPipelineModule) : suspend () -> Unit {
  override suspend operator fun invoke(): Unit {
    val context = module.context.applicationContext
    return ArflowLegacySadoshi.clear(context)
  }
}
