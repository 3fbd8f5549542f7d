// Stand-in for ML Kit subject segmentation's result (models not served here).
// foregroundConfidenceMask holds width * height row-major border-distance confidences (see
// BorderConfidence) at the input bitmap's size, or null when the options did not enable it.
package com.google.mlkit.vision.segmentation.subject

import java.nio.FloatBuffer

class SubjectSegmentationResult internal constructor(
  val foregroundConfidenceMask: FloatBuffer?,
)
