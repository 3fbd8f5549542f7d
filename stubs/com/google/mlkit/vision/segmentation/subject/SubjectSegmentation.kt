// Stand-in for ML Kit subject segmentation's entry point (models not served here). The client
// marks each pixel with its border-distance confidence (see BorderConfidence) instead of a model's.
package com.google.mlkit.vision.segmentation.subject

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.BorderConfidence
import java.nio.FloatBuffer

object SubjectSegmentation {
  @JvmStatic
  fun getClient(options: SubjectSegmenterOptions): SubjectSegmenter = BorderSubjectSegmenter(options)

  private class BorderSubjectSegmenter(private val options: SubjectSegmenterOptions) : SubjectSegmenter {
    @Volatile
    private var closed = false

    override fun process(image: InputImage): Task<SubjectSegmentationResult> =
      BorderConfidence.task(image, closed) { confidence, _, _ ->
        SubjectSegmentationResult(if (options.foregroundConfidenceMask) FloatBuffer.wrap(confidence) else null)
      }

    override fun close() {
      closed = true
    }
  }
}
