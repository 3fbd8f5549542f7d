/*
 * Builds a snapshot of the process's memory use from Debug.MemoryInfo and the device's free memory
 * from ActivityManager. Each category comes from a summary stat in KiB, parsed and scaled to
 * bytes, with a fallback when the stat is absent or not numeric. It returns the byte figures as
 * Doubles in a map, alongside counts from the handle store, the hardware buffer bridge and the
 * module's preview engines; the args array is ignored.
 */
package expo.modules.arflowpipeline

import android.app.ActivityManager
import android.content.Context
import android.os.Debug
import expo.modules.kotlin.modules.ModuleDefinitionBuilder

class MemoryStatsFunction(private val builder: ModuleDefinitionBuilder, private val module: ArflowPipelineModule) : Function1<Array<out Any?>, Any?> {
  override operator fun invoke(args: Array<out Any?>): Any? {
      val info = Debug.MemoryInfo()
      Debug.getMemoryInfo(info)
      // Memory stats are reported in KiB; convert to bytes
      fun memBytes(key: String, fallback: Long): Long =
        (info.getMemoryStat(key)?.toLongOrNull() ?: fallback) * 1024L
      // Kept in KiB here and scaled at 163; the fallback totalPss is also KiB.
      val footprintKb = info.getMemoryStat("summary.total-pss")?.toLongOrNull()
        ?: info.totalPss.toLong()
      val graphicsBytes = memBytes("summary.graphics", 0L)
      // The fallback is bytes divided to KiB, then scaled back, so 5000 bytes becomes 4 KiB and is
      // reported as 4096 bytes.
      val nativeHeapBytes = memBytes("summary.native-heap", Debug.getNativeHeapAllocatedSize() / 1024L)
      val javaHeapBytes = memBytes("summary.java-heap", 0L)
      val codeBytes = memBytes("summary.code", 0L)
      val stackBytes = memBytes("summary.stack", 0L)
      val otherBytes = memBytes("summary.private-other", 0L)
      val systemBytes = memBytes("summary.system", 0L)
      val footprintBytes = footprintKb * 1024L
      // Sums only native heap, Java heap, graphics and private-other; code, stack and system are
      // left out.
      val residentBytes = nativeHeapBytes + javaHeapBytes + graphicsBytes + otherBytes
      // A missing ActivityManager or any thrown error yields 0 rather than failing the call.
      val availMemBytes = try {
        val activityManager = module.appContext.reactContext?.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
        if (activityManager != null) {
          val memoryInfo = ActivityManager.MemoryInfo()
          activityManager.getMemoryInfo(memoryInfo)
          memoryInfo.availMem
        } else {
          0L
        }
      } catch (_: Throwable) {
        0L
      }

      return mapOf(
        "footprintBytes" to footprintBytes.toDouble(),
        "residentBytes" to residentBytes.toDouble(),
        "graphicsBytes" to graphicsBytes.toDouble(),
        "nativeHeapBytes" to nativeHeapBytes.toDouble(),
        "javaHeapBytes" to javaHeapBytes.toDouble(),
        "codeBytes" to codeBytes.toDouble(),
        "stackBytes" to stackBytes.toDouble(),
        "otherBytes" to otherBytes.toDouble(),
        "systemBytes" to systemBytes.toDouble(),
        "availMemBytes" to availMemBytes.toDouble(),
        "retainedFrameCount" to ArflowAndroidHandleStore.retainedFrameCount(),
        "hardwareBufferCount" to ArflowHardwareBufferJni.activeBufferCount(),
        "activeEngineCount" to module.previewEngines.size,
        "matCount" to 0,
        "contourCount" to 0,
      )
  }
}
