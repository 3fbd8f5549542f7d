/*
 * Declares what a codec-backed preview source provides: a log name, a decodeFrom that takes a
 * start time and three callbacks and may throw, and stop.
 */
package expo.modules.arflowpipeline

import java.io.IOException

/** Common producer boundary for codec-backed preview sources. */
internal interface ArflowAndroidPreviewSource {
  val logName: String

  @Throws(IOException::class, InterruptedException::class)
  fun decodeFrom(
    startTimestampSeconds: Double,
    shouldContinue: () -> Boolean,
    onClockStart: () -> Unit,
    emit: (ArflowAndroidCodecPreviewFrame) -> Unit,
  )

  fun stop()
}
