// Stand-in for OpenCV's Android glue (org.opencv.android): the desktop OpenCV jar that is served
// has no Android part. These copy pixels between a Bitmap and an 8-bit RGBA Mat.
package org.opencv.android

import android.graphics.Bitmap
import org.opencv.core.CvType
import org.opencv.core.Mat

object Utils {
  /** Fills [mat] with the bitmap's pixels as CV_8UC4 in R, G, B, A order. */
  @JvmStatic
  fun bitmapToMat(bitmap: Bitmap, mat: Mat) {
    val width = bitmap.width
    val height = bitmap.height
    val pixels = IntArray(width * height)
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    val bytes = ByteArray(pixels.size * 4)
    for (i in pixels.indices) {
      val color = pixels[i]
      bytes[i * 4] = (color shr 16).toByte()
      bytes[i * 4 + 1] = (color shr 8).toByte()
      bytes[i * 4 + 2] = color.toByte()
      bytes[i * 4 + 3] = (color ushr 24).toByte()
    }
    mat.create(height, width, CvType.CV_8UC4)
    mat.put(0, 0, bytes)
  }

  /** Writes an 8-bit gray, RGB or RGBA [mat] of the bitmap's size into [bitmap]. */
  @JvmStatic
  fun matToBitmap(mat: Mat, bitmap: Bitmap) {
    val width = mat.cols()
    val height = mat.rows()
    require(width == bitmap.width && height == bitmap.height) { "Mat and Bitmap sizes differ" }
    val channels = mat.channels()
    require(mat.depth() == CvType.CV_8U && channels in setOf(1, 3, 4)) { "Unsupported Mat type" }
    val bytes = ByteArray(width * height * channels)
    mat.get(0, 0, bytes)
    val pixels = IntArray(width * height) { i ->
      fun at(channel: Int) = bytes[i * channels + channel].toInt() and 0xFF
      when (channels) {
        1 -> (0xFF shl 24) or (at(0) * 0x010101)
        3 -> (0xFF shl 24) or (at(0) shl 16) or (at(1) shl 8) or at(2)
        else -> (at(3) shl 24) or (at(0) shl 16) or (at(1) shl 8) or at(2)
      }
    }
    bitmap.setPixels(pixels, 0, width, 0, 0, width, height)
  }
}
