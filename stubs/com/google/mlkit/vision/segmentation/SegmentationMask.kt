// Stand-in for ML Kit selfie segmentation's mask (models not served here). buffer holds
// width * height row-major floats in native byte order: the border-distance confidence of each
// pixel (see BorderConfidence), at the input bitmap's size.
package com.google.mlkit.vision.segmentation

import java.nio.ByteBuffer

class SegmentationMask internal constructor(
  val buffer: ByteBuffer,
  val width: Int,
  val height: Int,
)
