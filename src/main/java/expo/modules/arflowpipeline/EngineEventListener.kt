package expo.modules.arflowpipeline

/**
 * Forwards each engine event name and body unchanged to the module's sendEvent.
 */
class EngineEventListener(private val module: ArflowPipelineModule) : kotlin.jvm.functions.Function2<kotlin.String, kotlin.collections.Map<kotlin.String, kotlin.Any?>, kotlin.Unit> {
  @Suppress("UNCHECKED_CAST")
  override operator fun invoke(eventName: kotlin.String, body: kotlin.collections.Map<kotlin.String, kotlin.Any?>): kotlin.Unit {
    return module.sendEvent(eventName, body)
  }
}
