/*
 * Helpers for H.264 export: an encoder bit-rate estimate, a choice of YUV420 input layout the AVC
 * encoder accepts, a byte clamp for pixel values, and a copy of a finished video into the shared
 * video collection through MediaStore. The save path inserts an entry, copies bytes into it and,
 * on Android 10 and later, clears its pending flag only after a complete copy.
 */
package expo.modules.arflowpipeline

import android.content.ContentValues
import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import java.io.FileInputStream
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

internal const val FALLBACK_ENCODER_FRAME_RATE = 30
internal const val LOG_TAG = "ArflowExport"

/**
 * Scales with pixel throughput, never below 1.5 times a positive source rate, and clamps to 16 to
 * 240 Mbit/s. For 1920x1080 at 30 fps: 1920*1080*30*0.35 = 21,772,800, which a 10 Mbit/s source
 * (15,000,000) does not raise. 640x480 at 30 fps gives 3,225,600 and is lifted to 16,000,000.
 * Frame rates under 24 count as 24.
 */
fun averageBitRate(width: Int, height: Int, fps: Double, sourceBitRate: Int): Int {
  val pixelsPerSecond = max(1.0, width.toDouble() * height.toDouble()) * max(24.0, fps)
  val visualBitRate = pixelsPerSecond * 0.35
  val baseline = visualBitRate.coerceAtLeast(sourceBitRate.takeIf { it > 0 }?.times(1.5) ?: 0.0)
  return baseline.coerceIn(16_000_000.0, 240_000_000.0).roundToInt()
}

/**
 * Prefers planar, then semi-planar, then flexible YUV420, and throws IllegalStateException if the
 * codec lists none of them.
 */
fun selectEncoderColorFormat(codecInfo: MediaCodecInfo): Int {
  val capabilities = codecInfo.getCapabilitiesForType(MediaFormat.MIMETYPE_VIDEO_AVC)
  val supported = capabilities.colorFormats.toSet()
  return listOf(
    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar,
    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar,
    MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible,
  ).firstOrNull { it in supported }
    ?: error("No supported YUV420 input color format for ${codecInfo.name}: $supported")
}

/**
 * Values 128 to 255 become negative Bytes with the same bits; 200 is stored as -56.
 */
fun clampByte(value: Int): Byte = value.coerceIn(0, 255).toByte()

internal fun saveVideoToLibrary(context: Context, sourceUri: String): Map<String, Any?> {
  val resolver = context.contentResolver
  val sourceValue = Uri.parse(sourceUri)
  val values = ContentValues().apply {
    put(MediaStore.Video.Media.DISPLAY_NAME, "arflow-${UUID.randomUUID()}.mp4")
    put(MediaStore.Video.Media.MIME_TYPE, "video/mp4")
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/ARFlow")
      // A pending entry stays hidden from other apps until the update at the end sets the flag to
      // 0.
      put(MediaStore.Video.Media.IS_PENDING, 1)
    }
  }
  val destinationUri = resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values)
    ?: return mapOf("saved" to false)
  // A failed copy deletes the pending entry; a stream that cannot be opened copies nothing.
  val copied = try {
    resolver.openOutputStream(destinationUri)?.use { destination ->
      when (sourceValue.scheme) {
        "content" -> resolver.openInputStream(sourceValue)?.use { it.copyTo(destination) }
        "file" -> FileInputStream(requireNotNull(sourceValue.path)).use { it.copyTo(destination) }
        else -> FileInputStream(sourceUri).use { it.copyTo(destination) }
      }
    }
  } catch (error: Throwable) {
    resolver.delete(destinationUri, null, null)
    // The entry is removed first so that a failed copy leaves no empty video behind. The original
    // error is then rethrown to the caller.
    throw error
  }
  if (copied == null) {
    resolver.delete(destinationUri, null, null)
    return mapOf("saved" to false)
  }
  if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
    values.clear()
    values.put(MediaStore.Video.Media.IS_PENDING, 0)
    resolver.update(destinationUri, values, null, null)
  }
  return mapOf("saved" to true, "assetIdentifier" to destinationUri.toString())
}
