/*
 * Turns a preview Bitmap or HardwareBuffer into a retained native pointer, with 0L meaning
 * failure. A non-hardware bitmap is first copied into a `HARDWARE` bitmap so its HardwareBuffer
 * can be taken. The Java handle and any temporary copy are released after the native retain.
 * Failures across this file and `ArflowHardwareBufferJni` share one process-wide flag, so only the
 * first one is logged.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.hardware.HardwareBuffer
import android.os.Build
import android.util.Log
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Shared by every caller of `logNativeBufferFailure`, including `ArflowHardwareBufferJni`.
 */
private val loggedNativeBufferFailure = AtomicBoolean(false)

internal fun retainedNativeBufferPointer(bitmap: Bitmap): Long {
  // Below API 31, where Bitmap.getHardwareBuffer is missing, this returns 0L without trying.
  if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
    logNativeBufferFailure("Android preview native buffers require API 31+")
    return 0L
  }
  return runCatching {
    // Only a bitmap with config `HARDWARE` exposes a HardwareBuffer, so any other bitmap is copied
    // first.
    val hardwareBitmap = if (bitmap.config == Bitmap.Config.HARDWARE) {
      bitmap
    } else {
      bitmap.copy(Bitmap.Config.HARDWARE, false)
    }
    try {
      // Inside the inline `runCatching`, `return 0L` leaves the whole function, but the outer
      // `finally` still recycles the copy.
      val hardwareBuffer = hardwareBitmap.hardwareBuffer ?: return 0L
      try {
        retainedNativeBufferPointer(hardwareBuffer)
      } finally {
        // The Java handle is closed whether the retain succeeds or throws; the caller keeps only
        // the returned pointer.
        hardwareBuffer.close()
      }
    } finally {
      // Only the temporary copy is recycled; the caller's bitmap is left intact.
      if (hardwareBitmap !== bitmap) {
        hardwareBitmap.recycle()
      }
    }
  }
    .onFailure { logNativeBufferFailure("Could not create Android HardwareBuffer from preview bitmap config=${bitmap.config}", it) }
    .getOrDefault(0L)
}

internal fun retainedNativeBufferPointer(hardwareBuffer: HardwareBuffer): Long {
  val pointer = ArflowHardwareBufferJni.retainIfAvailable(hardwareBuffer)
  if (pointer == 0L) {
    logNativeBufferFailure(
      "Android HardwareBuffer retain returned 0 for ${hardwareBuffer.width}x${hardwareBuffer.height}, format=${hardwareBuffer.format}, usage=${hardwareBuffer.usage}"
    )
  }
  return pointer
}

internal fun logNativeBufferFailure(message: String, error: Throwable? = null) {
  // `compareAndSet` lets only the first caller in the process log, even across threads. Later
  // failures with different causes are dropped silently.
  if (!loggedNativeBufferFailure.compareAndSet(false, true)) return
  if (error == null) {
    Log.w("ArflowPreview", message)
  } else {
    Log.w("ArflowPreview", message, error)
  }
}
