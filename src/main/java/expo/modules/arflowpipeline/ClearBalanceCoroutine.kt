package expo.modules.arflowpipeline

class ClearBalanceCoroutine(private val module: ArflowPipelineModule) : suspend () -> kotlin.Unit {
  @Suppress("UNCHECKED_CAST")
  override suspend operator fun invoke(): kotlin.Unit {
    // Clears with the same application context that reading the balance uses.
    val context = module.context.applicationContext
    return ArflowLegacySadoshi.clear(context)
  }
}
