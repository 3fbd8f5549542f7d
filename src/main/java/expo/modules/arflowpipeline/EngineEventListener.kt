/*
 * Two-argument callable that forwards an event name and its body map to the module's sendEvent.
 */
package expo.modules.arflowpipeline

class EngineEventListener(private val module: ArflowPipelineModule) : Function2<String, Map<String, Any?>, Unit> {
  override operator fun invoke(eventName: String, body: Map<String, Any?>): Unit {
    return module.sendEvent(eventName, body)
  }
}
