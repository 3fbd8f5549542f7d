/*
 * Holds a bitmap and its size for one frame, turning it into an OpenCV Mat on request and freeing
 * the optional native buffer and the bitmap in release.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import org.opencv.android.Utils
import org.opencv.core.Mat

internal data class ArflowAndroidFrame(
  val bitmap: Bitmap?,
  val width: Int,
  val height: Int,
) {
  var nativeBufferPointer: Long = 0

  constructor(bitmap: Bitmap) : this(bitmap, bitmap.width, bitmap.height)

  fun toMat(): Mat {
    // With no bitmap this returns an empty Mat, so callers must cope with a zero-size result.
    val frameBitmap = bitmap ?: return Mat()
    ensureOpenCv()
    val mat = Mat()
    Utils.bitmapToMat(frameBitmap, mat)
    return mat
  }

  fun release() {
    if (nativeBufferPointer != 0L) {
      ArflowHardwareBufferJni.releaseIfAvailable(nativeBufferPointer)
      // Resetting the pointer to 0 means a second release skips the native call.
      nativeBufferPointer = 0L
    }
    bitmap?.recycle()
  }
}
