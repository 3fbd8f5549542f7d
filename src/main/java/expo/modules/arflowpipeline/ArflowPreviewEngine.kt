/*
 * Turns decoded video frames into ARGB bitmaps sized for preview. videoYuvColor reads the video
 * track format to build the color description that both frame converters take. cappedPreviewSize
 * bounds frame sizes while keeping their aspect ratio. The two converters try native JNI
 * conversion first, and the YUV_420_888 path falls back to a Kotlin loop. When a helper replaces a
 * bitmap it recycles the input, so callers must keep only the returned one.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.ImageFormat
import android.media.Image
import android.os.Build
import java.io.IOException
import kotlin.math.roundToInt

const val PREVIEW_MAX_DIMENSION = 1920
internal const val FENCE_WAIT_MS = 100L
internal const val MAX_FENCE_TIMEOUTS = 10
internal const val ORPHAN_FRAME_SWEEP_DELAY_MS = 1000L
const val MAX_PENDING_PREVIEW_FRAMES = 2

@Throws(IOException::class)
fun videoYuvColor(context: Context, sourceUri: String, timing: ArflowTiming): ArflowYuvColor {
  // The extractor is released in the finally block, even when no video track is found.
  val extractor = mediaExtractor(context, sourceUri)
  return try {
    val index = selectVideoTrack(extractor)
    if (index < 0) throw IllegalStateException("Video track not found")
    val format = extractor.getTrackFormat(index)
    ArflowYuvColor.from(format, null, timing.encodedWidth, timing.encodedHeight)
  } finally {
    extractor.release()
  }
}

fun cappedPreviewSize(width: Int, height: Int, maxDimension: Int): Pair<Int, Int> {
  val largest = maxOf(width, height)
  // A maxDimension of zero or less turns the cap off.
  if (maxDimension <= 0 || largest <= maxDimension) return width to height
  val scale = maxDimension.toDouble() / largest.toDouble()
  // A 3840x2160 frame with a cap of 1920 gets a scale of 0.5 and becomes 1920x1080. maxOf(1) keeps
  // very thin frames, such as 4000x1, from rounding a side to 0.
  return maxOf(1, (width * scale).roundToInt()) to maxOf(1, (height * scale).roundToInt())
}

internal fun scalePreviewBitmapToDisplay(bitmap: Bitmap, timing: ArflowTiming): Bitmap {
  val (targetWidth, targetHeight) = cappedPreviewSize(
    timing.width,
    timing.height,
    PREVIEW_MAX_DIMENSION,
  )
  val sourceAspect = bitmap.width.toDouble() / maxOf(1, bitmap.height)
  val targetAspect = targetWidth.toDouble() / maxOf(1, targetHeight)
  // && binds tighter than ||, so the bitmap is kept as it is when it already has the target size,
  // or when its aspect is within 0.01 of the target and no side exceeds the cap. A smaller bitmap
  // with the right aspect is therefore not upscaled.
  if (
    (bitmap.width == targetWidth && bitmap.height == targetHeight) ||
    kotlin.math.abs(sourceAspect - targetAspect) < 0.01 &&
    maxOf(bitmap.width, bitmap.height) <= PREVIEW_MAX_DIMENSION
  ) {
    return bitmap
  }
  val scaled = Bitmap.createScaledBitmap(bitmap, targetWidth, targetHeight, true)
  // createScaledBitmap can return the same instance, so the source is recycled only when a new
  // bitmap was made.
  if (scaled != bitmap) bitmap.recycle()
  return scaled
}

internal fun bitmapFromSurfaceImage(
  image: Image,
  color: ArflowYuvColor,
  rotation: Int,
  maxDimension: Int = 0,
): Bitmap {
  // Image.getHardwareBuffer needs API 28.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
    throw IllegalStateException("Surface preview HardwareBuffer access requires API 28+")
  }

  val crop = image.cropRect
  val buffer = image.hardwareBuffer
    ?: throw IllegalStateException("Surface preview image has no HardwareBuffer")
  val rotated = rotation == 90 || rotation == 270
  try {
    val (sourceWidth, sourceHeight) = cappedPreviewSize(
      crop.width(),
      crop.height(),
      maxDimension,
    )
    // A 90 or 270 rotation swaps the sides, so a 1920x1080 crop becomes a 1080x1920 bitmap.
    val bitmap = Bitmap.createBitmap(
      if (rotated) sourceHeight else sourceWidth,
      if (rotated) sourceWidth else sourceHeight,
      Bitmap.Config.ARGB_8888,
    )
    val converted = ArflowHardwareBufferJni.convertYuvHardwareBufferToBitmap(
      bitmap,
      buffer,
      crop.left,
      crop.top,
      crop.width(),
      crop.height(),
      rotation,
      color,
    )
    // A false result means native code could not CPU-lock the buffer. The unfilled bitmap is
    // recycled before the throw.
    if (!converted) {
      bitmap.recycle()
      throw IllegalStateException(
        "Could not CPU-lock surface preview HardwareBuffer ${buffer.width}x${buffer.height} " +
          "format=${buffer.format} usage=${buffer.usage}",
      )
    }
    return bitmap
  } finally {
    // The HardwareBuffer is closed on both success and failure. The Image itself stays open for
    // the caller.
    buffer.close()
  }
}

fun bitmapFromYuv420Image(
  image: Image,
  color: ArflowYuvColor,
  rotation: Int = 0,
  maxDimension: Int = 0,
): Bitmap {
  if (image.format != ImageFormat.YUV_420_888) {
    throw IllegalStateException("Unsupported MediaCodec preview image format: ${image.format}")
  }
  val planes = image.planes
  val crop = image.cropRect
  val width = crop.width()
  val height = crop.height()
  val yPlane = planes[0]
  val uPlane = planes[1]
  val vPlane = planes[2]
  // The duplicates keep their own positions, so native or Kotlin reads do not move the image's
  // plane buffers.
  val yBuffer = yPlane.buffer.duplicate()
  val uBuffer = uPlane.buffer.duplicate()
  val vBuffer = vPlane.buffer.duplicate()
  val yRowStride = yPlane.rowStride
  val uRowStride = uPlane.rowStride
  val vRowStride = vPlane.rowStride
  val yPixelStride = yPlane.pixelStride
  val uPixelStride = uPlane.pixelStride
  val vPixelStride = vPlane.pixelStride
  val rotated = rotation == 90 || rotation == 270
  val (sourceWidth, sourceHeight) = cappedPreviewSize(width, height, maxDimension)
  val outputWidth = if (rotated) sourceHeight else sourceWidth
  val outputHeight = if (rotated) sourceWidth else sourceHeight
  val bitmap = Bitmap.createBitmap(outputWidth, outputHeight, Bitmap.Config.ARGB_8888)
  if (
    ArflowHardwareBufferJni.convertYuv420ToBitmap(
      bitmap,
      yBuffer,
      uBuffer,
      vBuffer,
      crop.left,
      crop.top,
      width,
      height,
      yRowStride,
      uRowStride,
      vRowStride,
      yPixelStride,
      uPixelStride,
      vPixelStride,
      rotation,
      color,
    )
  ) {
    return bitmap
  }
  // The native conversion failed, so the bitmap is dropped and the frame is converted on the CPU.
  bitmap.recycle()
  // CPU fallback: fixed-point (10-bit) YUV to ARGB conversion.
  val coefficients = color.fixedPointCoefficients()
  val pixels = IntArray(width * height)
  var out = 0
  for (y in 0 until height) {
    val sourceY = crop.top + y
    val yRow = sourceY * yRowStride
    // The chroma planes are subsampled 2x2, so each chroma sample covers a 2x2 block of luma
    // pixels.
    val uvRow = (sourceY / 2)
    val uRow = uvRow * uRowStride
    val vRow = uvRow * vRowStride
    for (x in 0 until width) {
      val sourceX = crop.left + x
      val uvOffset = (sourceX / 2)
      val luma = yBuffer.get(yRow + sourceX * yPixelStride).toInt() and 0xFF
      val u = (uBuffer.get(uRow + uvOffset * uPixelStride).toInt() and 0xFF) - 128
      val v = (vBuffer.get(vRow + uvOffset * vPixelStride).toInt() and 0xFF) - 128

      // The terms use 10 fractional bits. Adding 512, half of 1024, rounds the later shr 10 to the
      // nearest value. Luma below the coefficients[1] offset is clamped to 0.
      val yTerm = coefficients[0] * (luma - coefficients[1]).coerceAtLeast(0) + 512
      val r = (yTerm + coefficients[2] * v) shr 10
      val g = (yTerm - coefficients[4] * v - coefficients[3] * u) shr 10
      val b = (yTerm + coefficients[5] * u) shr 10
      // Alpha is always set to opaque.
      pixels[out++] = (r.coerceIn(0, 255) shl 16) or
        0xFF000000.toInt() or
        (g.coerceIn(0, 255) shl 8) or
        b.coerceIn(0, 255)
    }
  }
  // Unlike the native path, this path decodes at full crop size, then scales to the capped size,
  // then rotates.
  var decoded = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888)
  if (sourceWidth != width || sourceHeight != height) {
    val scaled = Bitmap.createScaledBitmap(decoded, sourceWidth, sourceHeight, true)
    if (scaled != decoded) decoded.recycle()
    decoded = scaled
  }
  val rotatedBitmap = rotateBitmap(decoded, rotation)
  // The unrotated bitmap is recycled only when rotateBitmap returned a new one.
  if (rotatedBitmap != decoded) decoded.recycle()
  return rotatedBitmap
}

/**
 * count includes the new sample, so current 10, next 20 and count 2 give 15. A count of 0 or less
 * acts as 1 and returns next.
 */
fun rollingAverage(current: Double, next: Double, count: Int): Double {
  return current + (next - current) / maxOf(1, count)
}
