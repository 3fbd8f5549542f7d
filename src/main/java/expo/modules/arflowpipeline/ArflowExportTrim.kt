/*
 * Computes the export's trim window from optional start and end seconds, clamped to the clip's
 * ArflowTiming. When no real trim is requested, or the window is shorter than one frame, it falls
 * back to the full clip.
 */
package expo.modules.arflowpipeline

import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToLong

/**
 * The `start`/`duration` trim window of an export, in seconds, with the number
 * of frames it covers.
 */
data class ArflowExportTrim(
  val start: Double,
  val duration: Double,
  val frameCount: Int,
) {
  /**
   * For example, 1.5 s gives 1_500_000.
   */
  val startUs: Long get() = (start * 1_000_000).roundToLong()

  companion object {
    fun of(startSeconds: Double?, endSeconds: Double?, timing: ArflowTiming): ArflowExportTrim {
      val totalDuration = max(0.0, timing.duration)
      val start = (startSeconds ?: 0.0).coerceIn(0.0, totalDuration)
      val end = (endSeconds ?: totalDuration).coerceIn(start, totalDuration)
      // A bound counts as trimmed only if it moves more than 0.5 ms from the clip edge.
      val hasTrim = start > 0.0005 || end < totalDuration - 0.0005
      // For example, at 30 fps a window from 2.00 to 2.02 s is 0.02 s, which is less than 1/30 s,
      // so the full clip is used.
      if (!hasTrim || !(end - start >= 1.0 / max(1.0, timing.fps))) {
        return ArflowExportTrim(0.0, timing.duration, timing.frameCount)
      }
      val trimmedDuration = end - start
      // The frame count rounds up. For example, 30 fps × 1.01 s = 30.3 gives 31 frames.
      return ArflowExportTrim(start, trimmedDuration, max(1, ceil(timing.fps * trimmedDuration).toInt()))
    }
  }
}
