package expo.modules.arflowpipeline

import android.graphics.Bitmap

/**
 * One decoded preview frame from a codec source, with the time each conversion step took.
 */
internal class ArflowAndroidCodecPreviewFrame(
  val timestampSeconds: Double,
  val width: Int,
  val height: Int,
  val bitmap: Bitmap,
  nativeBufferPointer: Long,
  totalMs: Double,
  decodeMs: Double,
  scaleMs: Double,
  bufferMs: Double,
) {
  var nativeBufferPointer: Long = nativeBufferPointer
    private set
  val nativeFrameMaterializationMs = totalMs
  val nativeYuvToBitmapMs = decodeMs
  val nativeOrientationMs = scaleMs
  val nativeBufferRetainMs = bufferMs

  fun release() {
    if (nativeBufferPointer != 0L) {
      ArflowHardwareBufferJni.releaseIfAvailable(nativeBufferPointer)
      nativeBufferPointer = 0L
    }
    bitmap.recycle()
  }
}
