// Stand-in for ML Kit selfie segmentation's entry point (models not served here). The client
// marks each pixel with its border-distance confidence (see BorderConfidence) instead of a model's.
package com.google.mlkit.vision.segmentation

import com.google.android.gms.tasks.Task
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import java.nio.ByteBuffer
import java.nio.ByteOrder

object Segmentation {
  @JvmStatic
  fun getClient(options: SelfieSegmenterOptions): Segmenter = BorderSegmenter(options)

  private class BorderSegmenter(@Suppress("unused") val options: SelfieSegmenterOptions) : Segmenter {
    @Volatile
    private var closed = false

    override fun process(image: InputImage): Task<SegmentationMask> =
      BorderConfidence.task(image, closed) { confidence, width, height ->
        val buffer = ByteBuffer.allocateDirect(confidence.size * 4).order(ByteOrder.nativeOrder())
        buffer.asFloatBuffer().put(confidence)
        SegmentationMask(buffer, width, height)
      }

    override fun close() {
      closed = true
    }
  }
}
