// Stand-in for ML Kit's SubjectSegmenterOptions (models not served here). Only the foreground
// confidence mask (border-distance confidence, see BorderConfidence) can be enabled.
package com.google.mlkit.vision.segmentation.subject

class SubjectSegmenterOptions private constructor(internal val foregroundConfidenceMask: Boolean) {
  class Builder {
    private var foregroundConfidenceMask = false

    fun enableForegroundConfidenceMask(): Builder {
      foregroundConfidenceMask = true
      return this
    }

    fun build(): SubjectSegmenterOptions = SubjectSegmenterOptions(foregroundConfidenceMask)
  }
}
