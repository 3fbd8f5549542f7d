/*
 * Runs each detection mode end to end. Synthetic 96x64 frames are registered as a test video at 10
 * fps, a preview is started on it, detectAllFramesAsync runs with a spec map, and the per-frame
 * result maps are checked for centres, boxes, areas, confidences, colours, outlines, foreground
 * masks and masked images. detect stops the preview in finally, so a failed call or assertion
 * never leaves a preview open for later tests.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.graphics.Color
import android.util.Base64
import java.io.ByteArrayInputStream
import javax.imageio.ImageIO
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@Suppress("UNCHECKED_CAST")
@RunWith(RobolectricTestRunner::class)
class DetectionModesTest {
  /** A 96x64 frame of [background] with squares given as (x, y, size, color). */
  private fun frame(vararg squares: IntArray, background: Int = Color.BLACK): Bitmap =
    Bitmap.createBitmap(96, 64, Bitmap.Config.ARGB_8888).apply {
      eraseColor(background)
      // Each IntArray is destructured as x, y, size and colour; the pixel block uses size as its
      // stride so it fills exactly size by size pixels.
      for ((x, y, size, color) in squares) setPixels(IntArray(size * size) { color }, 0, size, x, y, size, size)
    }

  /** Registers [frames] at 10 fps, runs detectAllFramesAsync on its preview and stops the preview. */
  private fun detect(path: String, frames: List<Bitmap>, spec: Map<String, Any?>): List<Map<String, Any?>> {
    TestVideo.register(path, 10.0, frames)
    val host = ModuleHost()
    // The second argument is null, and only previewId is read from the returned map.
    val id = (host.call("startPreviewAsync", path, null) as Map<*, *>)["previewId"] as String
    try {
      return host.call("detectAllFramesAsync", id, spec) as List<Map<String, Any?>>
    } finally {
      host.call("stopPreview", id)
    }
  }

  private fun detections(result: Map<String, Any?>) = result["detections"] as List<Map<String, Any?>>

  private fun point(x: Int, y: Int) = mapOf("x" to x.toDouble(), "y" to y.toDouble())

  /**
   * Coordinates are compared as Doubles because the results report them that way.
   */
  private fun rect(x: Int, y: Int, size: Int) = mapOf("x" to x.toDouble(), "y" to y.toDouble(), "w" to size.toDouble(), "h" to size.toDouble())

  @Test
  fun colorModeReportsEachSquareOfTheHue() {
    val green = Color.GREEN
    // The small square next to the big one is suppressed as an overlap; the red one is out of hue.
    val squares = arrayOf(intArrayOf(10, 10, 21, green), intArrayOf(36, 12, 11, green), intArrayOf(70, 40, 11, green), intArrayOf(50, 45, 11, Color.RED))
    val result = detect("/sdcard/colors.mp4", listOf(frame(*squares)), mapOf("detectionMode" to "color", "includeMaskRects" to true, "includeContourPoints" to false))
    assertEquals(1, result.size)
    assertEquals(listOf(96, 64), listOf(result[0]["sourceWidth"], result[0]["sourceHeight"]))
    // Three squares match the hue, but the one at (36, 12) is suppressed, leaving the large one
    // first and the one at (70, 40) second.
    val (big, small) = detections(result[0]).also { assertEquals(2, it.size) }
    // A 21-pixel square from 10 to 30 is centred at 10 + 20 / 2 = 20, while its contour area is 20
    // × 20 = 400, not 21 × 21.
    assertEquals(point(20, 20), big["center"])
    assertEquals(rect(10, 10, 21), big["bbox"])
    assertEquals(400, big["area"])
    // The small square's 0.25 equals its area over the largest area, 100 / 400.
    assertEquals(1.0, big["confidence"])
    assertEquals(mapOf("r" to 0, "g" to 255, "b" to 0), big["color"])
    assertEquals(listOf(rectMap(org.opencv.core.Rect(10, 10, 21, 21))), big["maskRects"])
    // Setting includeContourPoints to false leaves the key out entirely rather than sending an
    // empty list.
    assertFalse(big.containsKey("contourPoints"))
    // The 11-pixel square at (70, 40) spans 70..80 and 40..50, so its centre is (75, 45).
    assertEquals(point(75, 45), small["center"])
    assertEquals(100, small["area"])
    assertEquals(0.25, small["confidence"])
  }

  @Test
  fun brightnessModeFindsTheBrightShapes() {
    // The white square and the disc pass the brightness test, the 0x40 grey square alone would
    // not.
    val shapes = frame(intArrayOf(10, 10, 21, Color.WHITE), intArrayOf(60, 30, 21, 0xff404040.toInt()))
    // A bright disc of radius 12 at (70, 40) over the dim square.
    for (y in 28..52) for (x in 58..82) if ((x - 70) * (x - 70) + (y - 40) * (y - 40) <= 144) shapes.setPixel(x, y, Color.WHITE)
    val result = detect("/sdcard/bright.mp4", listOf(shapes), mapOf("detectionMode" to "brightness", "maxContourPoints" to 5))
    // The disc comes first, ahead of the square detected at (10, 10).
    val (disc, square) = detections(result[0]).also { assertEquals(2, it.size) }
    assertEquals(rect(10, 10, 21), square["bbox"])
    assertEquals(mapOf("r" to 255, "g" to 255, "b" to 255), square["color"])
    // A filled square's outline reduces to its four corner pixels, (10, 10) through (30, 10).
    assertEquals(listOf(point(10, 10), point(10, 30), point(30, 30), point(30, 10)), square["contourPoints"])
    // maxContourPoints is raised to its floor of 16; the points stay on the disc's edge.
    val outline = disc["contourPoints"] as List<Map<String, Double>>
    assertEquals(16, outline.size)
    // Each outline point lies within one pixel of the radius 12 around (70, 40).
    for (p in outline) assertEquals(12.0, Math.hypot(p["x"]!! - 70, p["y"]!! - 40), 1.0)
  }

  @Test
  fun motionModeFindsWhereTheSquareLeftAndArrived() {
    val frames = listOf(frame(intArrayOf(10, 10, 21, Color.WHITE)), frame(intArrayOf(60, 30, 21, Color.WHITE)))
    val result = detect("/sdcard/motion.mp4", frames, mapOf("detectionMode" to "motion", "motionThreshold" to 0.1))
    assertEquals(listOf(0, 1), result.map { it["frameIndex"] })
    // The first frame has nothing to compare with, so it reports no motion.
    assertEquals(emptyList<Any>(), detections(result[0]))
    val moved = detections(result[1]).sortedBy { (it["center"] as Map<*, *>)["x"] as Double }
    assertEquals(listOf(point(20, 20), point(70, 40)), moved.map { it["center"] })
    // The place left shows the background, the place reached shows the square.
    assertEquals(listOf(0, 255), moved.map { (it["color"] as Map<*, *>)["r"] })
    // Both changed regions cover at least the 400 area of the full square.
    for (det in moved) assertTrue((det["area"] as Int) >= 400)
  }

  @Test
  fun bodyModeFindsEveryFigureWithoutOverlapFiltering() {
    // Detects both squares although they lie only six pixels apart (30..50 and 56..66), including
    // the 0xc8 grey one.
    val result = detect("/sdcard/body.mp4", listOf(frame(intArrayOf(30, 20, 21, Color.WHITE), intArrayOf(56, 22, 11, 0xffc8c8c8.toInt()))), mapOf("detectionMode" to "body"))
    val found = detections(result[0])
    assertEquals(listOf(rect(30, 20, 21), rect(56, 22, 11)), found.map { it["bbox"] })
    // Confidences again follow area relative to the largest: 100 / 400 = 0.25.
    assertEquals(listOf(1.0, 0.25), found.map { it["confidence"] })
  }

  @Test
  fun foregroundMaskCoversTheFigureCells() {
    val result = detect("/sdcard/foreground.mp4", listOf(frame(intArrayOf(10, 10, 21, Color.GREEN))), mapOf("includeForegroundMask" to true))
    val mask = result[0]["foregroundMask"] as Map<*, *>
    assertEquals(listOf(96, 64), listOf(mask["width"], mask["height"]))
    // Each hex digit packs four cells, lowest bit first, so cell i is bit i % 4 of digit i / 4.
    fun cells(hex: Any?) = (0 until 96 * 64).filter { ((hex as String)[it / 4].digitToInt(16) shr (it % 4)) and 1 == 1 }
    // Lists the cell indices y × 96 + x of the square from..to on both axes.
    fun square(from: Int, to: Int) = (from..to).flatMap { y -> (from..to).map { x -> y * 96 + x } }
    // Coverage grows the figure by one cell; the visible cells are the detection mask shrunk by one.
    assertEquals(square(9, 31), cells(mask["coverage"]))
    assertEquals(square(11, 29), cells(mask["visibleCoverage"]))
  }

  @Test
  fun maskedFrameImageKeepsOnlyTheDetectedPixels() {
    val green = Color.GREEN
    val squares = arrayOf(intArrayOf(10, 10, 21, green), intArrayOf(36, 12, 11, green), intArrayOf(50, 45, 11, Color.RED))
    val result = detect("/sdcard/masked.mp4", listOf(frame(*squares, background = Color.BLUE)), mapOf("includeMaskedFrameImages" to true))
    // Mask mode skips the overlap filter, so the small square next to the big one stays.
    assertEquals(listOf(point(20, 20), point(41, 17)), detections(result[0]).map { it["center"] })
    val image = ImageIO.read(ByteArrayInputStream(Base64.decode(result[0]["maskedImageBase64"] as String, Base64.DEFAULT)))
    assertEquals(listOf(96, 64), listOf(image.width, image.height))
    // Detected pixels keep their green, while the red square and blue background become 0, fully
    // transparent.
    assertEquals(listOf(green, green, 0, 0), listOf(image.getRGB(20, 20), image.getRGB(41, 17), image.getRGB(55, 50), image.getRGB(2, 2)))
  }
}
