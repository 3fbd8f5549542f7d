/*
 * Runs ML Kit subject segmentation on a bitmap and reduces the foreground confidence mask to a
 * coarse boolean grid, at most 192 cells per side. An optional body mask is OR-ed into that grid,
 * and then each covered cell is grown into its neighbours. An optional visibility mask is eroded
 * into a separate grid. Both grids are packed as hex strings and returned with the frame index,
 * timestamp and grid size. Calls are serialized on the object, which also guards the
 * once-per-streak failure flag.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.util.Log

import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.subject.SubjectSegmentation
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenter
import com.google.mlkit.vision.segmentation.subject.SubjectSegmenterOptions

import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.roundToInt

import org.opencv.core.Mat
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

object ArflowForegroundSegmenter {
  /**
   * Built on first use and reused for every later call.
   */
  private val segmenter: SubjectSegmenter by lazy {
    SubjectSegmentation.getClient(
      SubjectSegmenterOptions.Builder()
        .enableForegroundConfidenceMask()
        .build(),
    )
  }

  /**
   * Limits the warning log to the first failure in a run of failures; a success resets it.
   */
  private var reportedFailure = false

  @Synchronized
  fun mask(
    source: Bitmap,
    frameIndex: Int,
    timestamp: Double,
    bodyMask: Mat? = null,
    visibleMask: Mat? = null,
  ): Map<String, Any>? {
    // The longer side is capped at 768 pixels, for example 1920x1080 gives scale 0.4 and an input
    // of 768x432, while smaller bitmaps are used as they are.
    val scale = minOf(1.0, 768.0 / maxOf(source.width, source.height))
    val width = maxOf(1, (source.width * scale).roundToInt())
    val height = maxOf(1, (source.height * scale).roundToInt())
    val input = if (scale < 1.0) Bitmap.createScaledBitmap(source, width, height, true) else source

    return try {
      val foreground = Tasks.await(segmenter.process(InputImage.fromBitmap(input, 0)))
        .foregroundConfidenceMask ?: throw IllegalStateException("Subject segmentation returned no mask")
      // The loop below reads the mask row-major with a stride of width, so it needs at least
      // width*height values.
      require(foreground.limit() >= width * height) { "Invalid foreground mask dimensions" }

      // For a 768x432 input the scale is 0.25, giving a 192x108 grid; ceil keeps at least one cell
      // per partial block.
      val outputScale = minOf(1.0, 192.0 / maxOf(width, height))
      val outputWidth = maxOf(1, ceil(width * outputScale).toInt())
      val outputHeight = maxOf(1, ceil(height * outputScale).toInt())
      val cellCount = outputWidth * outputHeight
      val cells = BooleanArray(cellCount)
      for (y in 0 until height) {
        for (x in 0 until width) {
          if (foreground[y * width + x] >= 0.1f) {
            // Integer division maps each pixel to its cell, for example x=767 gives
            // 767*192/768=191; min guards the last row and column.
            cells[min(outputHeight - 1, y * outputHeight / height) * outputWidth + min(outputWidth - 1, x * outputWidth / width)] = true
          }
        }
      }
      if (bodyMask != null && !bodyMask.empty()) {
        val resized = Mat()
        try {
          Imgproc.resize(
            bodyMask,
            resized,
            Size(outputWidth.toDouble(), outputHeight.toDouble()),
            0.0,
            0.0,
            Imgproc.INTER_AREA,
          )
          // A single-channel 8-bit resized mask gives exactly one byte per cell; 26 of 255 is
          // about 10%, in line with the 0.1 foreground threshold.
          val values = ByteArray(cellCount)
          resized.get(0, 0, values)
          values.forEachIndexed { index, value -> if ((value.toInt() and 0xff) >= 26) cells[index] = true }
        } finally {
          resized.release()
        }
      }

      // Grow every covered cell into its 3x3 neighbourhood.
      val padded = cells.copyOf()
      for (y in 0 until outputHeight) {
        for (x in 0 until outputWidth) {
          if (cells[y * outputWidth + x]) {
            for (py in maxOf(0, y - 1)..minOf(outputHeight - 1, y + 1)) {
              for (px in maxOf(0, x - 1)..minOf(outputWidth - 1, x + 1)) {
                padded[py * outputWidth + px] = true
              }
            }
          }
        }
      }

      val visibleCells = BooleanArray(cellCount)
      if (visibleMask != null && !visibleMask.empty()) {
        // The kernel spans about one cell of mask pixels on each side, so after erosion a pixel
        // stays 255 only where its surrounding block is fully visible.
        val erosionRadiusX = ceil(visibleMask.cols() / outputWidth.toDouble()).toInt()
        val erosionRadiusY = ceil(visibleMask.rows() / outputHeight.toDouble()).toInt()
        val eroded = Mat()
        val resized = Mat()
        val kernel = Imgproc.getStructuringElement(
          Imgproc.MORPH_RECT,
          Size(
            (erosionRadiusX * 2 + 1).toDouble(),
            (erosionRadiusY * 2 + 1).toDouble(),
          ),
        )
        try {
          Imgproc.erode(visibleMask, eroded, kernel)
          Imgproc.resize(
            eroded,
            resized,
            Size(outputWidth.toDouble(), outputHeight.toDouble()),
            0.0,
            0.0,
            Imgproc.INTER_NEAREST,
          )
          val values = ByteArray(cellCount)
          resized.get(0, 0, values)
          // Only pure 255 counts, so cells that were partly eroded are not visible.
          values.forEachIndexed { index, value -> visibleCells[index] = (value.toInt() and 0xff) == 255 }
        } finally {
          kernel.release()
          eroded.release()
          resized.release()
        }
      }

      // Pack four cells per hex digit, lowest bit first.
      val hex = "0123456789abcdef"
      val payload = StringBuilder((padded.size + 3) / 4)
      val visiblePayload = StringBuilder((visibleCells.size + 3) / 4)
      // Both arrays have cellCount entries, so one loop packs both; for example, cells
      // true,false,true,true give 1+4+8=13, which is 'd'. A final group may hold fewer than four
      // bits.
      for (index in padded.indices step 4) {
        val bitCount = minOf(4, padded.size - index)
        var value = 0
        for (bit in 0 until bitCount) {
          if (padded[index + bit]) value = value or (1 shl bit)
        }
        payload.append(hex[value])
        val visibleBitCount = minOf(4, visibleCells.size - index)
        var visibleValue = 0
        for (bit in 0 until visibleBitCount) {
          if (visibleCells[index + bit]) visibleValue = visibleValue or (1 shl bit)
        }
        visiblePayload.append(hex[visibleValue])
      }

      reportedFailure = false
      mapOf(
        "frameIndex" to frameIndex,
        "timestamp" to timestamp,
        "width" to outputWidth,
        "height" to outputHeight,
        "coverage" to payload.toString(),
        "visibleCoverage" to visiblePayload.toString(),
      )
    } catch (error: Exception) {
      if (!reportedFailure) {
        Log.w("ArflowOcclusion", "Foreground occlusion unavailable: foreground segmentation unavailable", error)
      }
      reportedFailure = true
      null
    } finally {
      // Only the scaled copy is recycled; the caller's bitmap is left untouched.
      if (input !== source) input.recycle()
    }
  }
}
