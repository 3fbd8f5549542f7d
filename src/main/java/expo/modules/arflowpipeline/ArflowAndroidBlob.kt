package expo.modules.arflowpipeline

import org.opencv.core.Point
import org.opencv.core.Rect

/**
 * One detected component: its enclosing circle, contour area, bounding box and decimated outline.
 */
data class ArflowAndroidBlob(
  val center: Point,
  val radius: Double,
  val area: Int,
  val bounds: Rect,
  val contour: List<Point>,
  val contourPoints: List<Point>,
) {
  val maskRects: List<Rect> get() = listOf(bounds)
}
