// Stand-in for ML Kit's SubjectSegmenter (models not served here). process computes each pixel's
// border-distance confidence (see BorderConfidence) synchronously and returns a completed Task.
package com.google.mlkit.vision.segmentation.subject

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import java.io.Closeable

interface SubjectSegmenter : Closeable {
  fun process(image: InputImage): Task<SubjectSegmentationResult>
}
