// Stand-in for ML Kit's InputImage, used by the segmentation stand-ins (models not served here).
// It only carries the bitmap; the stand-in segmenters read its pixels as they are and ignore the
// rotation, which must still be 0, 90, 180 or 270 as in ML Kit.
package com.google.mlkit.vision.common

import android.graphics.Bitmap

class InputImage private constructor(
  internal val bitmap: Bitmap,
  internal val rotationDegrees: Int,
) {
  companion object {
    @JvmStatic
    fun fromBitmap(bitmap: Bitmap, rotationDegrees: Int): InputImage {
      require(rotationDegrees in setOf(0, 90, 180, 270)) { "Invalid rotation: $rotationDegrees" }
      return InputImage(bitmap, rotationDegrees)
    }
  }
}
