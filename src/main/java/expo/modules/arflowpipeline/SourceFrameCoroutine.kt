/*
 * Suspending callable that passes session id, frame index and timestamp to
 * ArflowAndroidRenderedExportStore.sourceFrame and returns its result.
 */
package expo.modules.arflowpipeline

class SourceFrameCoroutine() : suspend (String, Int, Double) -> Any? {
  override suspend operator fun invoke(sessionId: String, frameIndex: Int, timestamp: Double): Any? {
    return ArflowAndroidRenderedExportStore.sourceFrame(sessionId, frameIndex, timestamp)
  }
}
