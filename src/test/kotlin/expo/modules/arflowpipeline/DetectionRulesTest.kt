/*
 * Checks the detector's rules one at a time, on in-memory OpenCV Mats and on the helper functions
 * directly: hue reading and wrap-around, thresholds given as fractions or bytes, mode-dependent
 * component limits, overlap suppression, contour decimation, coverage-grid packing, body-mask
 * fallback and masked-frame blur. ensureOpenCv runs before every test because each builds or reads
 * Mats. areas lists the area of each blob that detectInMat returns for a fresh motion state, in
 * the detector's own order.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Point
import org.opencv.core.Rect
import org.opencv.core.Scalar
import org.opencv.imgproc.Imgproc
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DetectionRulesTest {
  @Before
  fun openCv() = ensureOpenCv()

  /** A 96x64 black RGBA Mat with filled squares given as (x, y, size) and an RGB colour. */
  private fun mat(vararg squares: Pair<IntArray, Scalar>): Mat =
    Mat(64, 96, CvType.CV_8UC4, Scalar(0.0, 0.0, 0.0, 255.0)).apply {
      // The far corner is x + size - 1 because filled rectangles include both end points, so each
      // square covers exactly size by size pixels.
      for ((s, color) in squares) Imgproc.rectangle(this, Point(s[0].toDouble(), s[1].toDouble()), Point(s[0] + s[2] - 1.0, s[1] + s[2] - 1.0), color, -1)
    }

  private fun rgb(r: Int, g: Int, b: Int) = Scalar(r.toDouble(), g.toDouble(), b.toDouble(), 255.0)

  private fun areas(rgba: Mat, spec: Map<String, Any?>): List<Int> =
    ArflowAndroidDetector.detectInMat(rgba, DetectionSettings(spec), ArflowAndroidMotionState(), 384).blobs.map { it.area }

  /**
   * Only centre x, radius and area are set, the fields these overlap cases use.
   */
  private fun blob(x: Double, radius: Double, area: Int) = ArflowAndroidBlob(Point(x, 0.0), radius, area, Rect(), emptyList(), emptyList())

  @Test
  fun hueIsReadOnEitherScaleAndWrapsPastRed() {
    // Values up to 255 are read on a 0..255 scale and mapped to 0..179 (128 × 179 / 255 = 89.85);
    // values above 255 are degrees halved (300 gives 150); results clamp to 0..179, so -5 gives 0
    // and 400 gives 179.
    assertEquals(listOf(0.0, 89.85, 179.0, 150.0, 179.0), listOf(-5.0, 128.0, 255.0, 300.0, 400.0).map { Math.round(openCvHue(it) * 100) / 100.0 })
    val red = intArrayOf(5, 5, 21) to rgb(255, 0, 0)
    val rose = intArrayOf(40, 5, 11) to rgb(255, 0, 43)
    val green = intArrayOf(60, 40, 5) to rgb(0, 255, 0)
    val frame = mat(red, rose, green)
    // 240..20 on the 0-255 scale wraps through red: rose (hue 350°) and red, not green.
    assertEquals(listOf(400, 100), areas(frame, mapOf("colorRange" to mapOf("hueMin" to 240, "hueMax" to 20))))
    // 300°..20 wraps the same way with its minimum in degrees.
    assertEquals(listOf(400, 100), areas(frame, mapOf("colorRange" to mapOf("hueMin" to 300, "hueMax" to 20))))
    // The full 0..360 range also takes in the 5x5 green square, area 16.
    assertEquals(listOf(400, 100, 16), areas(frame, mapOf("colorRange" to mapOf("hueMin" to 0, "hueMax" to 360))))
  }

  @Test
  fun thresholdsAreFractionsOrBytes() {
    assertEquals(128 / 255.0, normalizedUnit(128, 0.0), 1e-9)
    // A fraction stays as is, -2 clamps to 0, and null takes the default.
    assertEquals(listOf(0.5, 0.0, 1.0), listOf(normalizedUnit(0.5, 0.0), normalizedUnit(-2, 0.0), normalizedUnit(null, 1.0)))
    // 0 is raised to the 0.01 floor, 510 bytes is 2.0 and clamps to 1.0, and a non-numeric value
    // takes the default.
    assertEquals(listOf(0.01, 1.0, 0.25), listOf(normalizedThreshold(0, 0.5), normalizedThreshold(510, 0.5), normalizedThreshold("x", 0.25)))
    // saturationMin 200 becomes 200 / 255 ≈ 0.78, and the smaller max of 0.1 is raised to meet it.
    assertEquals(200 / 255.0, DetectionSettings(mapOf("colorRange" to mapOf("saturationMin" to 200, "saturationMax" to 0.1))).saturationMax, 1e-9)
    // Brightness 50..0.4 (bytes and a fraction) keeps the dim square and drops the white one.
    val frame = mat(intArrayOf(5, 5, 21) to rgb(255, 255, 255), intArrayOf(50, 20, 11) to rgb(64, 64, 64))
    val spec = mapOf("detectionMode" to "brightness", "colorRange" to mapOf("brightnessMin" to 50, "brightnessMax" to 0.4))
    // The range is about 0.196..0.4: grey 64 / 255 ≈ 0.25 is kept as area 100, while white at 1.0
    // is dropped.
    assertEquals(listOf(100), areas(frame, spec))
  }

  @Test
  fun componentLimitsFollowTheMode() {
    val white = rgb(255, 255, 255)
    // Squares of 21, 11, 5 and 4 pixels give contour areas 400, 100, 16 and 9.
    val frame = mat(intArrayOf(2, 2, 21) to white, intArrayOf(40, 2, 11) to white, intArrayOf(60, 30, 5) to white, intArrayOf(80, 50, 4) to white)
    val brightness = mapOf("detectionMode" to "brightness")
    // By default the 4-pixel square with area 9 is dropped.
    assertEquals(listOf(400, 100, 16), areas(frame, brightness))
    // With one detection allowed, only the largest survives.
    assertEquals(listOf(400), areas(frame, brightness + ("maxDetections" to 1)))
    // minComponentArea is clamped to 120, which still drops area 100 but keeps 400.
    assertEquals(listOf(400), areas(frame, brightness + ("minComponentArea" to 500)))
    // Trail mode keeps components from area 4 and radius 2.
    assertEquals(listOf(400, 100, 16, 9), areas(frame, brightness + ("effects" to mapOf("trails" to 1))))
  }

  @Test
  fun overlapSuppressionKeepsTheLargerBlob() {
    val big = blob(0.0, 10.0, 300)
    // The blob 8 away inside the big one's radius is removed, and the result keeps only the larger
    // blob.
    assertEquals(listOf(big), filterOverlapping(listOf(blob(8.0, 4.0, 50), big), 1.5, 1.0))
    // The blob 12 away survives and is listed after the larger one, while the area-3 blob at x =
    // 50 is dropped.
    assertEquals(listOf(big, blob(12.0, 4.0, 50)), filterOverlapping(listOf(blob(12.0, 4.0, 50), big, blob(50.0, 1.0, 3)), 1.5, 1.0))
    // Raising the last argument from 1.0 to 2.0 makes the blob 12 away count as overlapping too.
    assertEquals(listOf(big), filterOverlapping(listOf(big, blob(12.0, 4.0, 50)), 1.5, 2.0))
  }

  @Test
  fun contourDecimationSamplesEvenlyAlongThePerimeter() {
    val square = listOf(Point(0.0, 0.0), Point(5.0, 0.0), Point(10.0, 0.0), Point(10.0, 5.0), Point(10.0, 10.0), Point(5.0, 10.0), Point(0.0, 10.0), Point(0.0, 5.0))
    val three = decimatedPoints(square, 3).map { listOf(it.x, it.y).map { v -> Math.round(v * 1000) / 1000.0 } }
    // The perimeter is 40, so three points sit 13.333 apart: 13.333 is 10 along the top plus 3.333
    // down the right side, and 26.667 is 6.667 back along the bottom from (10, 10).
    assertEquals(listOf(listOf(0.0, 0.0), listOf(10.0, 3.333), listOf(3.333, 10.0)), three)
    // Two points sit at 0 and 20 along the perimeter, the opposite corner.
    assertEquals(listOf(Point(0.0, 0.0), Point(10.0, 10.0)), decimatedPoints(square, 2))
    assertEquals(square, decimatedPoints(square, 8))
    // Asking for as many points as the contour has, or for 0, returns it unchanged.
    assertEquals(square, decimatedPoints(square, 0))
  }

  @Test
  fun coverageGridPacksFourCellsPerHexDigit() {
    // 6x5 cells: a figure pixel at (2, 2), a body-mask pixel at (5, 4), and everything visible.
    val bitmap = Bitmap.createBitmap(6, 5, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLACK); setPixel(2, 2, Color.WHITE) }
    val body = Mat.zeros(5, 6, CvType.CV_8UC1).apply { put(4, 5, byteArrayOf(-1)) }
    val visible = Mat(5, 6, CvType.CV_8UC1, Scalar(255.0))
    val mask = ArflowForegroundSegmenter.mask(bitmap, 3, 0.3, body, visible)!!
    assertEquals(listOf(6, 5, 3), listOf(mask["width"], mask["height"], mask["frameIndex"]))
    // Both the figure pixel (2, 2) and the body pixel (5, 4) grow by one cell: cells 7-9, 13-15
    // and 19-21, then 22, 23, 28 and 29, so cell 7 is bit 3 of digit 1 and reads 8.
    assertEquals("083e8f03", mask["coverage"])
    // All 30 cells are set; the last digit holds cells 28 and 29 only, so the two padding bits
    // stay clear and it reads 3.
    assertEquals("fffffff3", mask["visibleCoverage"])
  }

  @Test
  fun bodyMaskFallsBackToSaturatedColourWhenSegmentationFails() {
    val frame = mat(intArrayOf(5, 5, 21) to rgb(200, 0, 0), intArrayOf(50, 20, 11) to rgb(200, 200, 200))
    // The stand-in marks both figures, as they differ from the border.
    val marked = ArflowSelfieSegmenter.segmentRgba(frame, 180.0)
    // get takes row then column, so (15, 15) is in the red square and (25, 55) in the grey one.
    assertEquals(listOf(255.0, 255.0), listOf(marked.get(15, 15)[0], marked.get(25, 55)[0]))
    // Closing the shared segmenter makes the next call take the fallback path.
    ArflowSelfieSegmenter.getSegmenter().close()
    try {
      val mask = ArflowSelfieSegmenter.segmentRgba(frame, 180.0)
      // The fallback keeps the saturated red but drops the unsaturated grey square and the black
      // background.
      assertEquals(listOf(255.0, 0.0, 0.0), listOf(mask.get(15, 15)[0], mask.get(25, 55)[0], mask.get(40, 80)[0]))
    } finally {
      // Restores a working segmenter so later tests are not left with the closed one.
      ArflowSelfieSegmenter.reset()
    }
  }

  @Test
  fun maskedFrameBlurWidensTheKeptAreaOutsideBlendModeTwo() {
    val frame = mat(intArrayOf(20, 20, 11) to rgb(0, 255, 0))
    val mask = Mat.zeros(64, 96, CvType.CV_8UC1).apply { Imgproc.rectangle(this, Point(20.0, 20.0), Point(30.0, 30.0), Scalar(255.0), -1) }
    val blobs = listOf(blob(25.0, 7.0, 100))
    fun keptAt(blendMode: Int, x: Int) = ImageIO.read(ByteArrayInputStream(Base64.decode(maskedFramePngBase64(frame, mask, blobs, blendMode, 5), Base64.DEFAULT))).getRGB(x, 25) != 0
    // Blend mode 2 keeps exactly the mask, which ends at x = 30.
    assertEquals(listOf(true, false), listOf(keptAt(2, 30), keptAt(2, 31)))
    // Modes 1 and 3 blur the mask with the last argument 5, which widens the kept area to x = 31.
    assertEquals(listOf(true, true), listOf(keptAt(1, 31), keptAt(3, 31)))
    // With no blobs there is no image, and the result is null.
    assertEquals(null, maskedFramePngBase64(frame, mask, emptyList(), 2, 0))
  }
}
