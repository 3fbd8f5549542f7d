// Stand-in for ML Kit segmentation (models not served here). Shared by the selfie and subject
// stand-ins: each pixel's confidence is its Euclidean RGB distance from the mean colour of the
// image's one-pixel border, divided by 255 and clamped to 0..1 (alpha is ignored).
package com.google.mlkit.vision.segmentation

import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import kotlin.math.sqrt

internal object BorderConfidence {
  /** Row-major confidences at the bitmap's size; throws if the bitmap is recycled or empty. */
  fun compute(bitmap: Bitmap): FloatArray {
    check(!bitmap.isRecycled) { "Bitmap is recycled" }
    val width = bitmap.width
    val height = bitmap.height
    check(width > 0 && height > 0) { "Bitmap is empty" }
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)

    var sumR = 0.0
    var sumG = 0.0
    var sumB = 0.0
    var count = 0
    for (y in 0 until height) {
      for (x in 0 until width) {
        if (y == 0 || y == height - 1 || x == 0 || x == width - 1) {
          val c = pixels[y * width + x]
          sumR += (c shr 16) and 0xff
          sumG += (c shr 8) and 0xff
          sumB += c and 0xff
          count++
        }
      }
    }
    val meanR = sumR / count
    val meanG = sumG / count
    val meanB = sumB / count

    return FloatArray(pixels.size) { index ->
      val c = pixels[index]
      val dr = ((c shr 16) and 0xff) - meanR
      val dg = ((c shr 8) and 0xff) - meanG
      val db = (c and 0xff) - meanB
      (sqrt(dr * dr + dg * dg + db * db) / 255.0).coerceIn(0.0, 1.0).toFloat()
    }
  }

  /** Runs [build] on the image's confidences, returning a completed Task or a failed one. */
  fun <T> task(image: InputImage, closed: Boolean, build: (FloatArray, Int, Int) -> T): Task<T> =
    try {
      check(!closed) { "Segmenter is closed" }
      val bitmap = image.bitmap
      Task.succeeded(build(compute(bitmap), bitmap.width, bitmap.height))
    } catch (error: Exception) {
      Task.failed(error)
    }
}
