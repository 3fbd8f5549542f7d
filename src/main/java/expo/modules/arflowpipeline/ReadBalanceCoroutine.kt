/*
 * Suspending callable that returns the nullable balance string from ArflowLegacySadoshi for the
 * module's application context.
 */
package expo.modules.arflowpipeline

class ReadBalanceCoroutine(private val module: ArflowPipelineModule) : suspend () -> String? {
  override suspend operator fun invoke(): String? {
    val context = module.context.applicationContext
    return ArflowLegacySadoshi.readBalance(context)
  }
}
