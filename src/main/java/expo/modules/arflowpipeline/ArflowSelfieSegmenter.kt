/*
 * Builds a single-channel 0/255 body mask the same size as an RGBA Mat. segmentRgba shrinks the
 * frame so its longer edge is at most 512, runs the shared ML Kit selfie segmenter and thresholds
 * the per-pixel confidences. It then scales the mask back up with nearest-neighbour. Any failure
 * falls back to an HSV range mask, so callers always get a Mat. The segmenter is created lazily in
 * stream mode, and reset closes it so the next getSegmenter call builds a fresh one.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import com.google.android.gms.tasks.Tasks
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.segmentation.Segmentation
import com.google.mlkit.vision.segmentation.Segmenter
import com.google.mlkit.vision.segmentation.selfie.SelfieSegmenterOptions
import org.opencv.android.Utils
import org.opencv.core.Core
import org.opencv.core.CvType
import org.opencv.core.Mat
import org.opencv.core.Scalar
import org.opencv.core.Size
import org.opencv.imgproc.Imgproc

internal object ArflowSelfieSegmenter {
  /**
   * Volatile together with the synchronized accessors keeps creation and reset consistent across
   * threads.
   */
  @Volatile
  private var streamSegmenter: Segmenter? = null

  @Synchronized
  fun getSegmenter(): Segmenter {
    streamSegmenter?.let { return it }
    val options = SelfieSegmenterOptions.Builder()
      .setDetectorMode(SelfieSegmenterOptions.STREAM_MODE)
      .build()
    val created = Segmentation.getClient(options)
    streamSegmenter = created
    return created
  }

  @Synchronized
  fun reset() {
    streamSegmenter?.close()
    streamSegmenter = null
  }

  fun segmentRgba(rgba: Mat, bodyThreshold: Double): Mat {
    if (rgba.empty()) return Mat()
    val width = rgba.cols()
    val height = rgba.rows()
    if (width <= 0 || height <= 0) return Mat()

    val maxInputEdge = 512
    val largeEdge = maxOf(width, height)
    // A 1920x1080 frame gives scale 512/1920 ≈ 0.267, which makes a 512x288 input. A 400x300 frame
    // keeps scale 1.0.
    val scale = if (largeEdge > maxInputEdge) maxInputEdge.toDouble() / largeEdge.toDouble() else 1.0
    val smallWidth = maxOf(1, (width * scale).toInt())
    val smallHeight = maxOf(1, (height * scale).toInt())
    // Without downscaling, small is the caller's Mat itself. The identity check in finally keeps
    // it from being released.
    val small = if (scale < 1.0) {
      Mat().also {
        Imgproc.resize(rgba, it, Size(smallWidth.toDouble(), smallHeight.toDouble()), 0.0, 0.0, Imgproc.INTER_AREA)
      }
    } else {
      rgba
    }

    var bitmap: Bitmap? = null
    return try {
      val created = Bitmap.createBitmap(smallWidth, smallHeight, Bitmap.Config.ARGB_8888)
      bitmap = created
      Utils.matToBitmap(small, created)
      // Tasks.await blocks this thread until ML Kit finishes. Any exception it throws lands in the
      // fallback below.
      val result = Tasks.await(getSegmenter().process(InputImage.fromBitmap(created, 0)))
      val maskWidth = result.width
      val maskHeight = result.height
      val mask = result.buffer
      // rewind reads the buffer from its start. Each pixel then supplies one float confidence in
      // row order.
      mask.rewind()
      val confidence = mask.asFloatBuffer()
      // bodyThreshold uses a 0–255 scale. For example, 128 becomes about 0.502, and 0 is clamped
      // up to 0.01.
      val threshold = (bodyThreshold / 255.0).toFloat().coerceIn(0.01f, 0.99f)
      val data = ByteArray(maskWidth * maskHeight)
      for (index in data.indices) {
        data[index] = if (confidence.get() >= threshold) 255.toByte() else 0
      }
      val small255 = Mat(maskHeight, maskWidth, CvType.CV_8UC1)
      small255.put(0, 0, data)
      // Nearest-neighbour resizing keeps the enlarged mask strictly 0 or 255.
      if (maskWidth == width && maskHeight == height) {
        small255
      } else {
        Mat().also {
          Imgproc.resize(small255, it, Size(width.toDouble(), height.toDouble()), 0.0, 0.0, Imgproc.INTER_NEAREST)
          small255.release()
        }
      }
    } catch (_: Throwable) {
      fallbackBodyMask(rgba)
    } finally {
      // The bitmap and any resized copy are freed on both the success and the fallback paths.
      if (small !== rgba) small.release()
      bitmap?.recycle()
    }
  }

  private fun fallbackBodyMask(rgba: Mat): Mat {
    if (rgba.empty()) return Mat()
    val rgb = Mat()
    val hsv = Mat()
    val mask = Mat()
    return try {
      Imgproc.cvtColor(rgba, rgb, Imgproc.COLOR_RGBA2RGB)
      Imgproc.cvtColor(rgb, hsv, Imgproc.COLOR_RGB2HSV)
      // Any hue with saturation of at least 20 and value of at least 24 is marked 255. Grey and
      // very dark pixels become 0.
      Core.inRange(hsv, Scalar(0.0, 20.0, 24.0), Scalar(179.0, 255.0, 255.0), mask)
      mask
    } catch (_: Throwable) {
      mask.release()
      // If the conversion fails, this returns an all-zero mask of the input size.
      Mat.zeros(rgba.rows(), rgba.cols(), CvType.CV_8UC1)
    } finally {
      rgb.release()
      hsv.release()
    }
  }
}
