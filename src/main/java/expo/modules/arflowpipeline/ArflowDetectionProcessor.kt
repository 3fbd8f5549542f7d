/*
 * Turns OpenCV contours into blob records and prepares the values around them for a detection
 * pass. A contour becomes an ArflowAndroidBlob only if its area and enclosing-circle radius pass
 * floors taken from DetectionSettings, and its outline is resampled to a bounded point count.
 * filterOverlapping then removes blobs that sit inside larger ones. Other helpers turn loose
 * settings values into OpenCV hue and threshold ranges, build a masked composite frame as a base64
 * PNG, read pixel colors safely and convert points and rects into maps.
 */
package expo.modules.arflowpipeline

import kotlin.math.hypot
import kotlin.math.max
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sqrt
import org.opencv.core.Mat
import org.opencv.core.MatOfPoint
import org.opencv.core.MatOfPoint2f
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

fun pointMap(point: Point): Map<String, Double> =
  mapOf(
    "x" to point.x,
    "y" to point.y,
  )

fun rectMap(rect: Rect): Map<String, Double> =
  mapOf(
    "x" to rect.x.toDouble(),
    "y" to rect.y.toDouble(),
    "w" to rect.width.toDouble(),
    "h" to rect.height.toDouble(),
    "width" to rect.width.toDouble(),
    "height" to rect.height.toDouble(),
  )

fun blobFromContour(contour: MatOfPoint, settings: DetectionSettings, maxContourPoints: Int): ArflowAndroidBlob? {
  // In trail or mask mode the area floor is fixed at 4. Otherwise it is minComponentArea, but
  // never below 1.
  val minArea = if (settings.isTrailOrMaskMode) 4 else max(1, settings.minComponentArea)
  val area = Imgproc.contourArea(contour).roundToInt()
  if (area < minArea) return null
  val rect = Imgproc.boundingRect(contour)
  val center = Point()
  val radius = FloatArray(1)
  // minEnclosingCircle needs floating-point points, so the contour is copied, and the copy is
  // released in finally even if the call throws.
  val contour2f = MatOfPoint2f(*contour.toArray())
  try {
    Imgproc.minEnclosingCircle(contour2f, center, radius)
  } finally {
    contour2f.release()
  }
  // The radius floor is the radius of a circle of area minArea, but at least 1.5. For example,
  // minArea 20 gives sqrt(20/π) ≈ 2.52.
  val minRadius = if (settings.isTrailOrMaskMode) 2f else max(1.5f, sqrt(minArea / Math.PI.toFloat()))
  if (radius[0] < minRadius) return null
  val points = contour.toArray().toList()
  return ArflowAndroidBlob(
    center = center,
    radius = radius[0].toDouble(),
    area = area,
    bounds = rect,
    contour = emptyList(),
    contourPoints = decimatedPoints(points, maxContourPoints),
  )
}

/**
 * This is greedy suppression. The largest blobs are kept first, and a later blob is dropped if its
 * center lies closer than max(radius) × overlapScale to any kept blob. For example, with radii 10
 * and 4, scale 1.0 and centers 8 apart, 8 < 10, so the smaller blob is dropped.
 */
fun filterOverlapping(blobs: List<ArflowAndroidBlob>, minRadius: Double, overlapScale: Double): List<ArflowAndroidBlob> {
  val sorted = blobs
    .filter { it.radius >= minRadius }
    .sortedWith(compareByDescending<ArflowAndroidBlob> { it.area }.thenByDescending { it.radius })
  val kept = mutableListOf<ArflowAndroidBlob>()
  for (candidate in sorted) {
    val overlaps = kept.any { existing ->
      val distance = sqrt(
        (existing.center.x - candidate.center.x).pow(2.0) +
          (existing.center.y - candidate.center.y).pow(2.0),
      )
      distance < max(existing.radius, candidate.radius) * overlapScale
    }
    if (!overlaps) kept.add(candidate)
  }
  return kept
}

fun maskedFramePngBase64(rgba: Mat, mask: Mat, blobs: List<ArflowAndroidBlob>, blendMode: Int, blurSize: Int): String? {
  if (blobs.isEmpty() || mask.empty()) return null
  val composite = Mat.zeros(rgba.rows(), rgba.cols(), rgba.type())
  val softMask = mask.clone()
  // GaussianBlur needs an odd kernel size, so an even size is raised by one (6 becomes 7). No blur
  // is applied when blendMode is 2.
  if (blurSize > 1 && blendMode != 2) {
    val odd = if (blurSize % 2 == 0) blurSize + 1 else blurSize
    Imgproc.GaussianBlur(softMask, softMask, Size(odd.toDouble(), odd.toDouble()), 0.0)
  }
  // Only pixels where the mask is nonzero are copied. All other pixels of composite stay zero.
  rgba.copyTo(composite, softMask)
  val encoded = matPngBase64(composite)
  composite.release()
  softMask.release()
  return encoded
}

fun rgbaToHsv(rgba: Mat, hsv: Mat) {
  Imgproc.cvtColor(rgba, hsv, Imgproc.COLOR_RGB2HSV)
}

// Maps a hue given in degrees (above 255) or on a 0-255 scale to OpenCV's 0-179 hue range.
fun openCvHue(value: Double): Double =
  when {
    !value.isFinite() || value <= 0.0 -> 0.0
    // For example, 300 becomes 150, exactly 255 becomes 179, and 128 becomes 128 × 179 / 255 ≈
    // 89.9.
    value > 255.0 -> if (value >= 360.0) 179.0 else (value / 2.0).coerceIn(0.0, 179.0)
    value >= 255.0 -> 179.0
    else -> (value * 179.0 / 255.0).coerceIn(0.0, 179.0)
  }

fun normalizedUnit(value: Any?, defaultValue: Double): Double {
  val next = doubleValue(value, defaultValue)
  // Values above 1 are read as 0–255 bytes, so 128 becomes about 0.502.
  return (if (next > 1.0) next / 255.0 else next).coerceIn(0.0, 1.0)
}

fun normalizedThreshold(value: Any?, defaultValue: Double): Double {
  val next = doubleValue(value, defaultValue)
  // Values are scaled the same way, but the floor is 0.01, so a threshold is never zero.
  return (if (next > 1.0) next / 255.0 else next).coerceIn(0.01, 1.0)
}

/**
 * For example, 0.5 gives 127.5, which rounds to 128.
 */
fun byteThreshold(normalizedThreshold: Double): Int =
  (normalizedThreshold * 255.0).roundToInt().coerceIn(1, 255)

// Resamples a closed contour to maxPoints points spaced evenly along its perimeter.
fun decimatedPoints(points: List<Point>, maxPoints: Int): List<Point> {
  // The input list itself is returned when no reduction is needed.
  if (maxPoints <= 0 || points.size <= maxPoints) return points
  val pointCount = points.size
  // Entry i holds the arc length from point 0 to point i. The last entry includes the closing
  // segment back to point 0, so it is the full perimeter.
  val cumulativeDistances = DoubleArray(pointCount + 1)
  for (index in 0 until pointCount) {
    val start = points[index]
    val end = points[(index + 1) % pointCount]
    cumulativeDistances[index + 1] =
      cumulativeDistances[index] + hypot(end.x - start.x, end.y - start.y)
  }
  val perimeter = cumulativeDistances[pointCount]
  val sampled = ArrayList<Point>(maxPoints)
  var segmentIndex = 0
  for (sampleIndex in 0 until maxPoints) {
    // Targets are spaced perimeter / maxPoints apart. With 4 corners of a square and maxPoints 2,
    // the targets land on point 0 and point 2.
    val targetDistance = (perimeter * sampleIndex) / maxPoints
    // segmentIndex only moves forward, so all samples are found in a single pass over the
    // segments.
    while (segmentIndex + 1 < pointCount && cumulativeDistances[segmentIndex + 1] <= targetDistance) {
      segmentIndex += 1
    }
    val start = points[segmentIndex]
    val end = points[(segmentIndex + 1) % pointCount]
    val segmentLength = cumulativeDistances[segmentIndex + 1] - cumulativeDistances[segmentIndex]
    // Zero-length segments from repeated points give t = 0, which avoids a division by zero.
    val t = if (segmentLength > 1e-9) {
      (targetDistance - cumulativeDistances[segmentIndex]) / segmentLength
    } else {
      0.0
    }
    sampled.add(Point(start.x + (end.x - start.x) * t, start.y + (end.y - start.y) * t))
  }
  return sampled
}

fun sampleColor(rgba: Mat, x: Int, y: Int): List<Int> {
  // Out-of-range coordinates are clamped to the image edge. An empty Mat clamps them to 0.
  val safeX = x.coerceIn(0, max(0, rgba.cols() - 1))
  val safeY = y.coerceIn(0, max(0, rgba.rows() - 1))
  val pixel = rgba.get(safeY, safeX)
  // A missing pixel or channel reads as 255. Only the first three channels are returned.
  return listOf(
    pixel?.getOrNull(0)?.roundToInt() ?: 255,
    pixel?.getOrNull(1)?.roundToInt() ?: 255,
    pixel?.getOrNull(2)?.roundToInt() ?: 255,
  )
}
