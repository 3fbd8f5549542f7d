/*
 * Suspending callable returning ArflowAndroidRenderedExportStore.sourceFrameImage for a given
 * session id and timestamp.
 */
package expo.modules.arflowpipeline

class SourceFrameImageCoroutine() : suspend (String, Double) -> Any? {
  override suspend operator fun invoke(sessionId: String, timestamp: Double): Any? {
    return ArflowAndroidRenderedExportStore.sourceFrameImage(sessionId, timestamp)
  }
}
