// Stand-in for ML Kit's SelfieSegmenterOptions (models not served here). The detector mode is
// kept but does not change the border-distance confidence the stand-in computes.
package com.google.mlkit.vision.segmentation.selfie

class SelfieSegmenterOptions private constructor(internal val detectorMode: Int) {
  class Builder {
    private var detectorMode = STREAM_MODE

    fun setDetectorMode(mode: Int): Builder {
      detectorMode = mode
      return this
    }

    fun build(): SelfieSegmenterOptions = SelfieSegmenterOptions(detectorMode)
  }

  companion object {
    const val STREAM_MODE = 1
  }
}
