/*
 * Wraps the native `arflowpipeline` library, which is loaded once when this object is first used,
 * to retain and release HardwareBuffers, convert YUV frames into ARGB bitmaps and apply a
 * Rec.709-to-sRGB curve. Each public wrapper checks `loaded` first, then runs the private
 * `external` call inside `runCatching`. It returns a fallback of 0, 0L or false when the library
 * is missing or the call throws. Load, retain and conversion failures go through
 * `logNativeBufferFailure`, which logs only the first failure in the process.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.hardware.HardwareBuffer
import java.nio.ByteBuffer

internal object ArflowHardwareBufferJni {
  /**
   * A load failure leaves `loaded` false, so every wrapper returns its fallback instead of
   * throwing `UnsatisfiedLinkError` later.
   */
  private val loaded = runCatching {
    System.loadLibrary("arflowpipeline")
  }.onFailure {
    logNativeBufferFailure("Could not load libarflowpipeline.so", it)
  }.isSuccess

  /**
   * A result of 0 can mean no active buffers, a missing library or a thrown native call; the
   * caller cannot tell these apart.
   */
  fun activeBufferCount(): Int =
    if (loaded) runCatching { getActiveBufferCount() }.getOrDefault(0) else 0

  /**
   * A result of 0L means nothing was retained; `releaseIfAvailable` is the matching release call
   * and ignores 0L.
   */
  fun retainIfAvailable(hardwareBuffer: HardwareBuffer): Long {
    if (!loaded) return 0L
    return runCatching { retain(hardwareBuffer) }
      .onFailure { logNativeBufferFailure("Could not retain Android HardwareBuffer", it) }
      .getOrDefault(0L)
  }

  fun releaseIfAvailable(pointer: Long) {
    // Because 0L is skipped, a failed retain result can be passed back here without a check;
    // native failures here are swallowed without logging.
    if (!loaded || pointer == 0L) return
    runCatching { release(pointer) }
  }

  /**
   * Row and pixel strides are passed for each plane so the native side can address the three
   * planes separately. `color` is flattened into its three int fields because the native signature
   * takes only primitives.
   */
  internal fun convertYuv420ToBitmap(
    bitmap: Bitmap,
    yBuffer: ByteBuffer,
    uBuffer: ByteBuffer,
    vBuffer: ByteBuffer,
    cropLeft: Int,
    cropTop: Int,
    width: Int,
    height: Int,
    yRowStride: Int,
    uRowStride: Int,
    vRowStride: Int,
    yPixelStride: Int,
    uPixelStride: Int,
    vPixelStride: Int,
    rotation: Int,
    color: ArflowYuvColor
  ): Boolean {
    // A result of false covers a missing library, a thrown exception and a native false result
    // alike.
    if (!loaded) return false
    return runCatching {
      convertYuv420ToArgbBitmap(
        bitmap,
        yBuffer,
        uBuffer,
        vBuffer,
        cropLeft,
        cropTop,
        width,
        height,
        yRowStride,
        uRowStride,
        vRowStride,
        yPixelStride,
        uPixelStride,
        vPixelStride,
        rotation,
        color.matrix,
        color.range,
        color.transfer
      )
    }.onFailure { logNativeBufferFailure("Could not convert Android YUV preview frame through JNI", it) }
      .getOrDefault(false)
  }

  /**
   * Reads the planes from `hardwareBuffer` instead of separate ByteBuffers, so no stride arguments
   * are passed.
   */
  internal fun convertYuvHardwareBufferToBitmap(
    bitmap: Bitmap,
    hardwareBuffer: HardwareBuffer,
    cropLeft: Int,
    cropTop: Int,
    width: Int,
    height: Int,
    rotation: Int,
    color: ArflowYuvColor
  ): Boolean {
    if (!loaded) return false
    return runCatching {
      convertYuvHardwareBufferToArgbBitmap(
        bitmap,
        hardwareBuffer,
        cropLeft,
        cropTop,
        width,
        height,
        rotation,
        color.matrix,
        color.range,
        color.transfer
      )
    }.onFailure { logNativeBufferFailure("Could not convert Android YUV HardwareBuffer through JNI", it) }
      .getOrDefault(false)
  }

  fun applyRec709ToSrgbCurveIfAvailable(bitmap: Bitmap): Boolean {
    if (!loaded) return false
    // Unlike the conversion wrappers, this call logs nothing when it fails.
    return runCatching { applyRec709ToSrgbCurve(bitmap) }.getOrDefault(false)
  }

  /**
   * These declarations bind to native symbols by name and signature. Because `runCatching` also
   * catches a binding error, a mismatch shows up only as the silent fallback value.
   */
  private external fun getActiveBufferCount(): Int

  private external fun retain(hardwareBuffer: HardwareBuffer): Long

  private external fun release(pointer: Long)

  private external fun convertYuv420ToArgbBitmap(
    bitmap: Bitmap,
    yBuffer: ByteBuffer,
    uBuffer: ByteBuffer,
    vBuffer: ByteBuffer,
    cropLeft: Int,
    cropTop: Int,
    width: Int,
    height: Int,
    yRowStride: Int,
    uRowStride: Int,
    vRowStride: Int,
    yPixelStride: Int,
    uPixelStride: Int,
    vPixelStride: Int,
    rotation: Int,
    colorMatrix: Int,
    colorRange: Int,
    colorTransfer: Int
  ): Boolean

  private external fun convertYuvHardwareBufferToArgbBitmap(
    bitmap: Bitmap,
    hardwareBuffer: HardwareBuffer,
    cropLeft: Int,
    cropTop: Int,
    width: Int,
    height: Int,
    rotation: Int,
    colorMatrix: Int,
    colorRange: Int,
    colorTransfer: Int
  ): Boolean

  private external fun applyRec709ToSrgbCurve(bitmap: Bitmap): Boolean
}
