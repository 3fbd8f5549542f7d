package expo.modules.arflowpipeline

/**
 * Forwards String and Double, in that order, to sourceFrameImage unchanged.
 */
class SourceFrameImageCoroutine() : suspend (kotlin.String, kotlin.Double) -> kotlin.Any? {
  @Suppress("UNCHECKED_CAST")
  override suspend operator fun invoke(p1: kotlin.String, p2: kotlin.Double): kotlin.Any? {
    return ArflowAndroidRenderedExportStore.sourceFrameImage(p1, p2)
  }
}
