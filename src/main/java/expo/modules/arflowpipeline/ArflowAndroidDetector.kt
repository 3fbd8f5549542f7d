/*
 * Turns one RGBA frame into a list of detected blobs, returned as plain maps, using one of four
 * OpenCV masks picked by the settings' detection mode: background-subtraction motion, a grayscale
 * brightness range, body segmentation, or an HSV color range as the default. detectFrameSync
 * converts the frame, lets detectInMat build the mask and rank contour blobs, then filters them
 * and adds color, confidence, optional rects and contour points, and an optional foreground mask.
 * detectFrames instead drains a session chunk by chunk over a whole source. Parsed settings are
 * cached per spec map, and one shared motion state keeps the background model between calls until
 * resetMotionState is called.
 */
package expo.modules.arflowpipeline

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt
import org.opencv.core.Core
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc
import org.opencv.video.Video

internal object ArflowAndroidDetector {
  /**
   * Spec and parsed settings are stored as one pair, so a reader never matches one spec with
   * another spec's settings; Volatile makes the new pair visible to other worker threads.
   */
  @Volatile
  private var cachedSettings: Pair<Map<String, Any?>, DetectionSettings>? = null

  // Shared across calls so motion mode carries its background model between frames.
  private val sharedMotionState = ArflowAndroidMotionState()

  private fun settingsFor(spec: Map<String, Any?>): DetectionSettings {
    val cached = cachedSettings
    // The check uses identity, not equality: an equal but new map is parsed again, while the same
    // map changed in place keeps its earlier settings.
    if (cached != null && cached.first === spec) return cached.second
    val settings = DetectionSettings(spec)
    cachedSettings = spec to settings
    return settings
  }

  fun resetMotionState() = sharedMotionState.reset()

  suspend fun detectFrames(context: Context, sourceUri: String, spec: Map<String, Any?>): List<Map<String, Any?>> {
    return detectFramesBody(context, sourceUri, spec)
  }

  private suspend fun detectFramesBody(
    context: Context,
    sourceUri: String,
    spec: Map<String, Any?>
  ): List<Map<String, Any?>> = withContext(Dispatchers.Default) {
    val session = ArflowAndroidDetectionSession(context, sourceUri, spec)
    try {
      val out = ArrayList<Map<String, Any?>>(session.frameCount)
      // The loop keeps asking for chunks until the session reports isDone.
      while (!session.isDone) out.addAll(session.nextChunk(Int.MAX_VALUE))
      out
    } finally {
      // Runs even when detection throws or the coroutine is cancelled, so the session's resources
      // are always freed.
      session.release()
    }
  }

  suspend fun detectFrame(
    frame: ArflowAndroidFrame,
    spec: Map<String, Any?>,
    frameIndex: Int,
    timestamp: Double
  ): Map<String, Any?> = withContext(Dispatchers.Default) {
    detectFrameSync(frame, spec, frameIndex, timestamp)
  }

  fun detectFrameSync(
    frame: ArflowAndroidFrame,
    spec: Map<String, Any?>,
    frameIndex: Int,
    timestamp: Double,
    motionState: ArflowAndroidMotionState = sharedMotionState
  ): Map<String, Any?> {
    ensureOpenCv()
    val settings = settingsFor(spec)
    val includeMaskRects = boolValue(spec["includeMaskRects"], false)
    val includeContourPoints = boolValue(spec["includeContourPoints"], true)
    // Out-of-range values are clamped, e.g. 5000 becomes 2048 and 4 becomes 16.
    val maxContourPoints = intValue(spec["maxContourPoints"], 384).coerceIn(16, 2048)

    val rgba = frame.toMat()
    // An empty Mat gives no detections and no foregroundMask key, and it reports the frame's own
    // size instead of the Mat's.
    if (rgba.empty()) {
      return mapOf(
        "frameIndex" to frameIndex,
        "timestamp" to timestamp,
        "sourceWidth" to frame.width,
        "sourceHeight" to frame.height,
        "detections" to emptyList<Map<String, Any?>>()
      )
    }

    val bitmap = frame.bitmap
    return try {
      val result = detectInMat(rgba, settings, motionState, maxContourPoints)
      try {
        // Trail or mask modes and body mode keep every blob from detectInMat; the other modes drop
        // overlapping blobs and then cap the list at maxDetections.
        val blobs = if (settings.isTrailOrMaskMode || settings.detectionMode == "body") {
          result.blobs
        } else {
          filterOverlapping(result.blobs, 1.5, 2.0).take(settings.maxDetections)
        }
        // Confidence is area relative to the largest kept blob: areas 400 and 100 give 1.0 and
        // 0.25. The floor of 1 avoids dividing by zero when the list is empty or every area is 0.
        val maxArea = max(1, blobs.maxOfOrNull { it.area } ?: 1)
        val detections = blobs.map { blob ->
          // Sample the blob's color from the source RGBA frame at its center.
          val px = blob.center.x.roundToInt()
          val py = blob.center.y.roundToInt()
          val rgb = sampleColor(rgba, px, py)
          val map = mutableMapOf<String, Any?>(
            "center" to pointMap(blob.center),
            "radius" to blob.radius,
            "bbox" to mapOf("x" to blob.bounds.x.toDouble(), "y" to blob.bounds.y.toDouble(), "w" to blob.bounds.width.toDouble(), "h" to blob.bounds.height.toDouble()),
            "area" to blob.area,
            "confidence" to min(1.0, blob.area.toDouble() / maxArea.toDouble()),
            "color" to mapOf("r" to rgb[0], "g" to rgb[1], "b" to rgb[2])
          )
          if (includeMaskRects) map["maskRects"] = blob.maskRects.map { rectMap(it) }
          if (includeContourPoints) map["contourPoints"] = blob.contourPoints.map { pointMap(it) }
          map
        }
        val foregroundMask = if (settings.needsForegroundMask && bitmap != null) {
          // Body mode passes its segmentation mask as the person mask; other
          // non-motion modes pass the detection mask when anything was found.
          val bodyMask = if (settings.detectionMode == "body") result.mask else null
          // Motion mode never passes its mask as the visible mask.
          val visibleMask = if (blobs.isNotEmpty() && settings.detectionMode != "motion") result.mask else null
          ArflowForegroundSegmenter.mask(bitmap, frameIndex, timestamp, bodyMask, visibleMask)
        } else {
          null
        }
        mapOf(
          "frameIndex" to frameIndex,
          "timestamp" to timestamp,
          "sourceWidth" to rgba.cols(),
          "sourceHeight" to rgba.rows(),
          "detections" to detections,
          "foregroundMask" to foregroundMask
        )
      } finally {
        // Freed only after the segmenter has used it, whether or not the blob mapping succeeds.
        result.mask.release()
      }
    } finally {
      rgba.release()
    }
  }

  // --- Internal --------------------------------------------------------------

  internal fun detectInMat(
    rgba: Mat,
    settings: DetectionSettings,
    motionState: ArflowAndroidMotionState,
    maxContourPoints: Int
  ): DetectionResult {
    var mask = Mat()
    when (settings.detectionMode) {
      "motion" -> {
        val gray = Mat()
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY)
        Imgproc.GaussianBlur(gray, gray, Size(3.0, 3.0), 0.0)
        // Values up to 1.0 are read as fractions and squared into a variance: 0.1 gives 25.5, then
        // 650.25, and 0 is raised to 1. Larger values are passed through unchanged.
        val varThreshold = if (settings.motionThreshold <= 1.0) {
          (settings.motionThreshold * 255.0).let { v -> max(1.0, v * v) }
        } else {
          settings.motionThreshold
        }
        val existing = motionState.backSub
        val backSub = if (existing == null) {
          // Created once with a history of 1 and no shadow detection, then reused on later frames
          // with only the threshold updated.
          Video.createBackgroundSubtractorMOG2(1, varThreshold, false).also { motionState.backSub = it }
        } else {
          existing.setVarThreshold(varThreshold)
          existing
        }
        backSub.apply(gray, mask, -1.0)
        // While lastFrameIndex is still negative, the same gray frame is fed a second time.
        if (motionState.lastFrameIndex < 0) backSub.apply(gray, mask, -1.0)
        val kernel = Imgproc.getStructuringElement(Imgproc.MORPH_RECT, Size(5.0, 5.0))
        // A 5x5 dilation merges nearby moving pixels into larger connected regions before contours
        // are traced.
        Imgproc.dilate(mask, mask, kernel)
        kernel.release()
        gray.release()
        // Counts the frames this state has processed, separately from the caller's frameIndex.
        motionState.lastFrameIndex += 1
      }
      "brightness" -> {
        val gray = Mat()
        Imgproc.cvtColor(rgba, gray, Imgproc.COLOR_RGBA2GRAY)
        // Fractions are scaled to 8-bit levels, e.g. 0.8 to 1.0 keeps gray values 204 through 255.
        Core.inRange(
          gray,
          Scalar((settings.brightnessMin * 255.0).coerceIn(0.0, 255.0)),
          Scalar((settings.brightnessMax * 255.0).coerceIn(0.0, 255.0)),
          mask
        )
        gray.release()
      }
      "body" -> {
        // Replace the unused `mask` allocation with the segmenter's mask.
        mask.release()
        // The segmenter's Mat becomes the mask and is released by the caller like the other modes'
        // masks.
        mask = ArflowSelfieSegmenter.segmentRgba(rgba, settings.bodyThreshold)
      }
      else -> {
        // Color tracking in HSV.
        val hsv = Mat()
        rgbaToHsv(rgba, hsv)
        val hMin = openCvHue(settings.hueMin); val hMax = openCvHue(settings.hueMax)
        val sMin = (settings.saturationMin * 255.0).coerceIn(0.0, 255.0)
        val sMax = (settings.saturationMax * 255.0).coerceIn(0.0, 255.0)
        val vMin = (settings.brightnessMin * 255.0).coerceIn(0.0, 255.0)
        val vMax = (settings.brightnessMax * 255.0).coerceIn(0.0, 255.0)
        // A full hue range skips hue conversion and uses OpenCV's whole 0 to 179 hue scale.
        val fullHue = settings.hueMin <= 0.0 && (settings.hueMax == 255.0 || settings.hueMax >= 360.0)
        if (fullHue) {
          Core.inRange(hsv, Scalar(0.0, sMin, vMin), Scalar(179.0, sMax, vMax), mask)
        } else if (hMin <= hMax) {
          Core.inRange(hsv, Scalar(hMin, sMin, vMin), Scalar(hMax, sMax, vMax), mask)
        } else {
          // Hue range wraps, e.g. red: combine two ranges.
          val lower = Mat(); val upper = Mat()
          // With a wrapped range such as 170 to 10, pixels from 170 to 179 and from 0 to 10 are
          // OR-ed together.
          Core.inRange(hsv, Scalar(hMin, sMin, vMin), Scalar(179.0, sMax, vMax), lower)
          Core.inRange(hsv, Scalar(0.0, sMin, vMin), Scalar(hMax, sMax, vMax), upper)
          Core.bitwise_or(lower, upper, mask)
          lower.release(); upper.release()
        }
        hsv.release()
      }
    }

    val contours = ArrayList<MatOfPoint>()
    val hierarchy = Mat()
    // `mask` is handed to the returned DetectionResult; the caller releases it.
    Imgproc.findContours(mask, contours, hierarchy, Imgproc.RETR_EXTERNAL, Imgproc.CHAIN_APPROX_SIMPLE)
    // Trail and mask modes allow up to 1024 components; the other modes stop at maxDetections.
    val maxComponents = if (settings.isTrailOrMaskMode) 1024 else settings.maxDetections
    // Sorting by area and then radius, both descending, makes take keep the largest blobs.
    val blobs = contours
      .mapNotNull { blobFromContour(it, settings, maxContourPoints) }
      .sortedWith(compareByDescending<ArflowAndroidBlob> { it.area }.thenByDescending { it.radius })
      .take(maxComponents)
    // Contours and hierarchy are freed here, but the mask is handed back for the caller to
    // release.
    contours.forEach { it.release() }
    hierarchy.release()
    return DetectionResult(mask, blobs)
  }
}
