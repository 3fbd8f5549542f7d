package expo.modules.arflowpipeline

/**
 * Passes String, Int and Double, in that order, straight to sourceFrame.
 */
class SourceFrameCoroutine() : suspend (kotlin.String, kotlin.Int, kotlin.Double) -> kotlin.Any? {
  @Suppress("UNCHECKED_CAST")
  override suspend operator fun invoke(p1: kotlin.String, p2: kotlin.Int, p3: kotlin.Double): kotlin.Any? {
    return ArflowAndroidRenderedExportStore.sourceFrame(p1, p2, p3)
  }
}
