/*
 * Runs blob detection on one bitmap at a time and turns the result into a map payload. Options are
 * read once from the spec and clamped to fixed ranges. The motion state is kept between calls, so
 * frames should come in order from a single thread. Each detect call converts the bitmap to an
 * RGBA Mat and detects blobs. It then may filter overlaps, samples a colour per blob, and adds an
 * optional foreground mask and masked-frame image. Both Mats are released in finally blocks.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.os.SystemClock
import org.opencv.core.Mat
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Mutable detector pipeline for a single-threaded frame sequence.
 */
internal class ArflowAndroidFrameDetector(spec: Map<String, Any?>) {
  private val includeMaskRects = boolValue(spec["includeMaskRects"], false)
  private val includeContourPoints = boolValue(spec["includeContourPoints"], true)
  /**
   * Out-of-range values are clamped rather than rejected, so 5 becomes 16 and 5000 becomes 2048.
   */
  private val maxContourPoints = intValue(spec["maxContourPoints"], 384)
    .coerceIn(16, 2048)
  private val includeMaskedFrames = boolValue(spec["includeMaskedFrameImages"], false)
  private val maskedBlendMode = intValue(spec["maskedFrameBlendMode"], 2)
    .coerceIn(1, 3)
  private val maskedBlurSize = intValue(spec["maskedFrameBlurSize"], 0).coerceIn(0, 31)
  private val motionState = ArflowAndroidMotionState()

  init {
    ensureOpenCv()
  }

  /**
   * Declared after the init block, so ensureOpenCv has already run when DetectionSettings is built
   * from the spec.
   */
  private val settings = DetectionSettings(spec)

  fun detect(
    bitmap: Bitmap,
    frameIndex: Int,
    timestamp: Double,
    decodeMs: Double = 0.0,
  ): Map<String, Any> {
    val rgbaFrame = bitmapToRgbaMat(bitmap)
    try {
      val detectStartedAt = SystemClock.elapsedRealtimeNanos()
      val result = ArflowAndroidDetector.detectInMat(
        rgbaFrame,
        settings,
        motionState,
        maxContourPoints,
      )
      try {
        val detectMs = elapsedMs(detectStartedAt)
        // The overlap filter and the maxDetections cap apply only outside trail/mask mode and body
        // mode. Otherwise every detected blob is emitted uncapped.
        val useSpatialFilter = !settings.isTrailOrMaskMode && settings.detectionMode != "body"
        val emitted = if (useSpatialFilter) {
          filterOverlapping(result.blobs, minRadius = 1.5, overlapScale = 2.0)
            .take(settings.maxDetections)
        } else {
          result.blobs
        }
        // Confidence is area relative to the largest emitted blob, so areas 50 and 200 give 0.25
        // and 1.0. The floor of 1 prevents division by zero when no blob is emitted or all areas
        // are zero.
        val maxArea = max(1, emitted.maxOfOrNull { it.area } ?: 1)
        val dets = emitted.map { blob ->
          val color = sampleColor(
            rgbaFrame,
            blob.center.x.roundToInt(),
            blob.center.y.roundToInt(),
          )
          mutableMapOf<String, Any>(
            "center" to pointMap(blob.center),
            "radius" to blob.radius,
            "bbox" to mapOf(
              "x" to blob.bounds.x.toDouble(),
              "y" to blob.bounds.y.toDouble(),
              "w" to blob.bounds.width.toDouble(),
              "h" to blob.bounds.height.toDouble(),
            ),
            "area" to blob.area,
            "confidence" to (blob.area.toDouble() / maxArea.toDouble())
              .coerceAtMost(1.0),
            "color" to mapOf(
              "r" to color[0],
              "g" to color[1],
              "b" to color[2],
            ),
          ).also { payload ->
            if (includeMaskRects) {
              payload["maskRects"] = blob.maskRects.map(::rectMap)
            }
            if (includeContourPoints) {
              payload["contourPoints"] = blob.contourPoints.map(::pointMap)
            }
          }
        }
        return mutableMapOf<String, Any>(
          "frameIndex" to frameIndex,
          "timestamp" to timestamp,
          "sourceWidth" to rgbaFrame.cols(),
          "sourceHeight" to rgbaFrame.rows(),
          "detections" to dets,
          "decodeMs" to decodeMs,
          "detectMs" to detectMs,
        ).also { payload ->
          if (settings.needsForegroundMask) {
            ArflowForegroundSegmenter.mask(
              bitmap,
              frameIndex = frameIndex,
              timestamp = timestamp,
              bodyMask = if (settings.detectionMode == "body") result.mask else null,
              visibleMask = if (emitted.isNotEmpty() && settings.detectionMode != "motion") {
                result.mask
              } else {
                null
              },
            )?.let { payload["foregroundMask"] = it }
          }
          if (includeMaskedFrames) {
            maskedFramePngBase64(
              rgbaFrame,
              result.mask,
              emitted,
              maskedBlendMode,
              maskedBlurSize,
            )?.let { maskedImageBase64 ->
              payload["maskedImageBase64"] = maskedImageBase64
            }
          }
        }
      } finally {
        // The mask is released only after the payload, segmenter and masked-frame steps have used
        // it, even if one of them throws.
        result.mask.release()
      }
    } finally {
      rgbaFrame.release()
    }
  }
}
