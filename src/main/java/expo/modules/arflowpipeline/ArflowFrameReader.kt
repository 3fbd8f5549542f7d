/*
 * Reads a video's metadata to build an ArflowTiming (duration, frame rate, frame count, upright
 * even output size, rotation, bitrate), then uses that timing to pull single frames as bitmaps
 * that are turned upright and scaled to that size. A retriever from mediaRetriever goes to timing
 * first, and the same retriever and timing then go to the frame functions. The frame rate comes
 * from the frame-count metadata, then the capture rate, then a MediaExtractor pass over the video
 * track. Frame bitmaps passed through orientation or scaling are consumed: when a new bitmap is
 * returned, the input is recycled. The remaining helpers convert between bitmaps and OpenCV RGBA
 * Mats and encode bitmaps as Base64 PNG or JPEG.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.os.Build
import android.util.Base64
import java.io.ByteArrayOutputStream
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import org.opencv.android.Utils
import org.opencv.core.Mat

/**
 * MIME string for H.264/AVC video.
 */
internal const val VIDEO_MIME_TYPE = "video/avc"

internal fun timing(
  context: Context,
  sourceUri: String,
  retriever: MediaMetadataRetriever,
  maxDimension: Double? = null,
): ArflowTiming {
  // A missing or unparsable duration becomes 0 ms, and the next line floors it at 1 ms so the
  // frame-rate division never divides by zero.
  val durationMillis = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
    ?.toLongOrNull()
    ?: 0L
  val duration = max(0.001, durationMillis / 1_000.0)
  // METADATA_KEY_VIDEO_FRAME_COUNT needs API 28; otherwise use the capture frame rate, then the track itself.
  val metadataFrameCount = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    // Unparsable or non-positive counts become null so that the fallbacks run instead.
    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT)
      ?.toIntOrNull()
      ?.takeIf { it > 0 }
  } else {
    null
  }
  val frameRate = if (metadataFrameCount != null) {
    // Example: 300 frames over 10.0 s gives 30.0 fps.
    metadataFrameCount / duration
  } else {
    // A non-positive capture rate is skipped the same way; if trackFrameRate also yields null,
    // timing throws rather than guessing a rate.
    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
      ?.toDoubleOrNull()
      ?.takeIf { it > 0.0 }
      ?: trackFrameRate(context, sourceUri)
      ?: throw IllegalStateException("Could not determine the video's frame rate")
  }
  // A missing size falls back to 1, never 0, so the scale and the even sizes stay positive.
  val encodedWidth = retriever
    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
    ?.toIntOrNull()
    ?.coerceAtLeast(1)
    ?: 1
  val encodedHeight = retriever
    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
    ?.toIntOrNull()
    ?.coerceAtLeast(1)
    ?: 1
  // Any angle is folded to 0, 90, 180 or 270; angles that are not quarter turns become 0.
  val rotation = normalizedRotation(
    retriever
      .extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION)
      ?.toIntOrNull()
      ?: 0,
  )
  // Quarter turns swap width and height so the sizes describe the upright frame.
  val swapsDimensions = rotation == 90 || rotation == 270
  val orientedWidth = if (swapsDimensions) encodedHeight else encodedWidth
  val orientedHeight = if (swapsDimensions) encodedWidth else encodedHeight
  val resizedWidth: Int
  val resizedHeight: Int

  // Only downscales, keeping the aspect ratio; for example, upright 1080x1920 with maxDimension
  // 960 gives scale 0.5 and 540x960.
  if (maxDimension != null && maxDimension > 0 && (orientedWidth > maxDimension || orientedHeight > maxDimension)) {
    val scale = maxDimension / max(orientedWidth.toDouble(), orientedHeight.toDouble())
    resizedWidth = (orientedWidth * scale).roundToInt()
    resizedHeight = (orientedHeight * scale).roundToInt()
  } else {
    resizedWidth = orientedWidth
    resizedHeight = orientedHeight
  }

  // Surface outputs can only encode an even frame size.
  val width = evenVideoDimension(resizedWidth)
  val height = evenVideoDimension(resizedHeight)
  // An unparsable bitrate defaults to 8,000,000.
  val bitrate = retriever
    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE)
    ?.toIntOrNull()
    ?: 8_000_000
  // Frames covering the whole duration at the resolved frame rate.
  val frameCount = max(1, ceil(duration * frameRate).toInt())

  // sourceFps is the same rate as fps here, and sourceFrameCount prefers the metadata count; for
  // example, 10.01 s at 30 fps gives ceil(300.3) = 301 frames.
  return ArflowTiming(
    duration = duration,
    fps = frameRate,
    frameCount = frameCount,
    width = width,
    height = height,
    encodedWidth = encodedWidth,
    encodedHeight = encodedHeight,
    rotation = rotation,
    bitRate = bitrate,
    sourceFps = frameRate,
    sourceFrameCount = metadataFrameCount ?: frameCount,
  )
}

/**
 * Any exception yields null; the early returns inside still run the finally block, so the
 * extractor is always released.
 */
private fun trackFrameRate(context: Context, sourceUri: String): Double? = runCatching {
  val extractor = mediaExtractor(context, sourceUri)
  try {
    val trackIndex = selectVideoTrack(extractor)
    if (trackIndex < 0) return null
    val format = extractor.getTrackFormat(trackIndex)
    // KEY_FRAME_RATE may be stored as an integer or a float, so both are tried.
    val declaredRate = if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
      runCatching { format.getInteger(MediaFormat.KEY_FRAME_RATE).toDouble() }
        .getOrElse { runCatching { format.getFloat(MediaFormat.KEY_FRAME_RATE).toDouble() }.getOrNull() }
    } else {
      null
    }
    if (declaredRate != null && declaredRate > 0) return declaredRate

    // With no declared rate, it estimates one from up to 32 sample timestamps read from the start
    // of the track.
    extractor.selectTrack(trackIndex)
    val timestamps = ArrayList<Long>()
    while (timestamps.size < 32) {
      val timestamp = extractor.sampleTime
      if (timestamp < 0) break
      timestamps.add(timestamp)
      if (!extractor.advance()) break
    }
    // Sorting is needed because decode order can differ from presentation order. Example: 32
    // stamps spanning 1,033,333 µs give 31 × 1,000,000 / 1,033,333 ≈ 30.0 fps.
    timestamps.sort()
    if (timestamps.size < 2 || timestamps.last() <= timestamps.first()) {
      null
    } else {
      (timestamps.size - 1) * 1_000_000.0 / (timestamps.last() - timestamps.first())
    }
  } finally {
    extractor.release()
  }
}.getOrNull()

/**
 * Callers must use only the returned bitmap, because the input may have been recycled by rotation
 * or scaling.
 */
internal fun orientFrameBitmap(bitmap: Bitmap, timing: ArflowTiming): Bitmap {
  var oriented = bitmap
  val rotation = frameRotationFor(bitmap.width, bitmap.height, timing)
  if (rotation != 0) {
    val rotated = rotateBitmap(bitmap, rotation)
    if (rotated !== bitmap) bitmap.recycle()
    oriented = rotated
  }
  return scaleFrameBitmapToDisplay(oriented, timing)
}

internal fun frameRotationFor(width: Int, height: Int, timing: ArflowTiming): Int {
  val uprightSized = width == timing.encodedHeight && height == timing.encodedWidth
  val encodedSized = width == timing.encodedWidth && height == timing.encodedHeight
  // The retriever may already have applied rotation. A bitmap matching the encoded size turned a
  // quarter, but not the encoded size, is taken as upright, whatever the display size. A 180° turn
  // keeps the same size, so it is always applied. Example: encoded 1920x1080 at 90° comes upright
  // as 1080x1920, and a 1080x1920 bitmap is returned unrotated.
  return if (timing.rotation == 0 || (uprightSized && !encodedSized && timing.rotation != 180)) {
    0
  } else {
    timing.rotation
  }
}

internal fun scaleFrameBitmapToDisplay(bitmap: Bitmap, timing: ArflowTiming): Bitmap {
  // Returns the same instance when it already matches the output size.
  if (bitmap.width == timing.width && bitmap.height == timing.height) {
    return bitmap
  }
  // Filtered scaling; the input is recycled, so only the result stays valid.
  val scaled = Bitmap.createScaledBitmap(bitmap, timing.width, timing.height, true)
  bitmap.recycle()
  return scaled
}

internal fun rotateBitmap(bitmap: Bitmap, rotation: Int): Bitmap {
  if (rotation == 0) return bitmap
  val matrix = Matrix().apply { postRotate(rotation.toFloat()) }
  // Returns a new bitmap and leaves recycling the input to the caller.
  return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
}

/**
 * The double modulo maps negative angles into range, so -90 becomes 270.
 */
internal fun normalizedRotation(value: Int): Int = when (((value % 360) + 360) % 360) {
  90 -> 90
  180 -> 180
  270 -> 270
  else -> 0
}

internal fun evenVideoDimension(value: Int): Int {
  // Floors at 2 and rounds odd values down: 1 becomes 2 and 541 becomes 540.
  val positive = max(2, value)
  return if (positive % 2 == 0) positive else positive - 1
}

internal fun mediaRetriever(context: Context, sourceUri: String): MediaMetadataRetriever {
  val retriever = MediaMetadataRetriever()
  val uri = Uri.parse(sourceUri)

  try {
    // A string with no scheme is treated as a plain path; content and resource URIs go through the
    // context, file URIs use their path, and other schemes are passed as the full string with no
    // headers.
    when (uri.scheme) {
      null, "" -> retriever.setDataSource(sourceUri)
      "android.resource", "content" -> retriever.setDataSource(context, uri)
      "file" -> retriever.setDataSource(uri.path)
      else -> retriever.setDataSource(sourceUri, emptyMap())
    }
  } catch (error: Throwable) {
    // Releases the native retriever before rethrowing, so a failed open does not leave it held.
    retriever.release()
    throw error
  }

  return retriever
}

internal fun mediaExtractor(context: Context, sourceUri: String): MediaExtractor {
  val extractor = MediaExtractor()
  val uri = Uri.parse(sourceUri)

  try {
    when (uri.scheme) {
      "android.resource", "content" -> {
        // The descriptor is closed by use once the data source is set; a negative length means the
        // length is unknown, so the whole descriptor is given.
        val descriptor = context.contentResolver.openAssetFileDescriptor(uri, "r")
          ?: throw IllegalStateException("Could not open video source $sourceUri")

        descriptor.use {
          if (it.length >= 0) {
            extractor.setDataSource(it.fileDescriptor, it.startOffset, it.length)
          } else {
            extractor.setDataSource(it.fileDescriptor)
          }
        }
      }
      "file" -> extractor.setDataSource(requireNotNull(uri.path))
      else -> extractor.setDataSource(sourceUri)
    }
  } catch (error: Throwable) {
    extractor.release()
    throw error
  }

  return extractor
}

internal fun selectVideoTrack(extractor: MediaExtractor): Int {
  // Returns the index of the first track whose MIME type starts with "video/", or -1 when there is
  // none.
  for (index in 0 until extractor.trackCount) {
    val mime = extractor.getTrackFormat(index).getString(MediaFormat.KEY_MIME).orEmpty()
    if (mime.startsWith("video/")) return index
  }

  return -1
}

internal fun frameBitmapAt(
  retriever: MediaMetadataRetriever,
  timestampSeconds: Double,
  timing: ArflowTiming,
): Bitmap? {
  // Seconds become microseconds, and OPTION_CLOSEST asks for the frame nearest that time rather
  // than a nearby sync frame; a null frame is passed on as null.
  val bitmap = retriever.getFrameAtTime(
    (timestampSeconds * 1_000_000.0).roundToLong(),
    MediaMetadataRetriever.OPTION_CLOSEST,
  ) ?: return null
  return orientFrameBitmap(bitmap, timing)
}

internal fun frameBitmapAtIndex(
  retriever: MediaMetadataRetriever,
  frameIndex: Int,
  timestampSeconds: Double,
  timing: ArflowTiming,
): Bitmap? {
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
    // Maps an output index to a source index by the ratio of the rates, clamped to the source
    // range; with equal rates, index 10 stays 10. A thrown error or a null result falls back to
    // the time-based lookup.
    val sourceFrameIndex = (frameIndex * timing.sourceFps / timing.fps)
      .roundToInt()
      .coerceIn(0, max(0, timing.sourceFrameCount - 1))
    val bitmap = runCatching { retriever.getFrameAtIndex(sourceFrameIndex) }.getOrNull()
    if (bitmap != null) return orientFrameBitmap(bitmap, timing)
  }

  return frameBitmapAt(retriever, timestampSeconds, timing)
}

/**
 * Clamps the index to the frame range, then clamps the time to the duration; frame 5 at 30 fps
 * gives about 0.1667 s.
 */
internal fun frameTimestampSeconds(frameIndex: Int, timing: ArflowTiming): Double =
  (frameIndex.coerceIn(0, max(0, timing.frameCount - 1)) / timing.fps)
    .coerceIn(0.0, timing.duration)

internal fun bitmapToRgbaMat(bitmap: Bitmap): Mat {
  ensureOpenCv()
  // Other configs are first copied to ARGB_8888; that copy is recycled afterward, and the caller's
  // bitmap is left untouched.
  val source = if (bitmap.config == Bitmap.Config.ARGB_8888) {
    bitmap
  } else {
    bitmap.copy(Bitmap.Config.ARGB_8888, false)
  }
  val mat = Mat()
  Utils.bitmapToMat(source, mat)
  if (source !== bitmap) source.recycle()
  return mat
}

internal fun bitmapFromMat(mat: Mat): Bitmap {
  // The new ARGB_8888 bitmap takes the mat's size and belongs to the caller.
  val bitmap = Bitmap.createBitmap(mat.cols(), mat.rows(), Bitmap.Config.ARGB_8888)
  Utils.matToBitmap(mat, bitmap)
  return bitmap
}

internal fun matPngBase64(mat: Mat): String? {
  // An empty mat gives null; the temporary bitmap is recycled after encoding.
  if (mat.empty()) return null
  val bitmap = bitmapFromMat(mat)
  val result = bitmapPngBase64(bitmap)
  bitmap.recycle()
  return result
}

internal fun bitmapPngBase64(bitmap: Bitmap): String {
  val output = ByteArrayOutputStream()
  // PNG is lossless, so the quality argument has no effect.
  bitmap.compress(Bitmap.CompressFormat.PNG, 100, output)
  return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}

internal fun bitmapJpegBase64(bitmap: Bitmap, quality: Int): String {
  val output = ByteArrayOutputStream()
  // Quality is clamped to 1..100 before encoding.
  bitmap.compress(Bitmap.CompressFormat.JPEG, quality.coerceIn(1, 100), output)
  return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}

internal fun bitmapPreviewBase64(bitmap: Bitmap): String {
  val output = ByteArrayOutputStream()
  // Previews always use a fixed JPEG quality of 88.
  bitmap.compress(Bitmap.CompressFormat.JPEG, 88, output)
  return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP)
}
