/*
 * Keeps frames in a process-wide concurrent map keyed by ids that increase from 1, with an
 * optional owner string per id in a second map. registerFrame returns a handle map that stands in
 * for the frame across the module boundary. Frames stay retained until releaseFrame,
 * releaseOwnedFrames or releaseAllFrames removes them, and each of these calls the frame's
 * release.
 */
package expo.modules.arflowpipeline

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger

/**
 * Stores frames behind small integer handles so only handle maps
 * need to cross JS/native module boundaries.
 */
internal object ArflowAndroidHandleStore {
  private val nextId = AtomicInteger(1)
  private val frames = ConcurrentHashMap<Int, ArflowAndroidFrame>()
  private val frameOwners = ConcurrentHashMap<Int, String>()
  fun registerFrame(frame: ArflowAndroidFrame, owner: String? = null): Map<String, Any> {
    val id = nextId.getAndIncrement()
    frames[id] = frame
    if (owner != null) {
      frameOwners[id] = owner
    }
    return handle("frame", id)
  }

  fun frame(handle: Map<String, Any>): ArflowAndroidFrame? {
    return frames[idValue(handle)]
  }

  fun retainedFrameCount(): Int = frames.size

  /**
   * Only frames registered with an owner are counted, so unowned frames never show up here.
   */
  fun retainedFrameCount(owner: String): Int =
    frameOwners.values.count { it == owner }

  fun releaseFrame(handle: Map<String, Any>) {
    val id = idValue(handle)
    frameOwners.remove(id)
    // An unknown or already released id does nothing, because remove returns null and release is
    // skipped.
    frames.remove(id)?.release()
  }

  fun releaseOwnedFrames(owner: String) {
    frameOwners
      .filterValues { it == owner }
      .keys
      .toList()
      .forEach { id ->
        frameOwners.remove(id)
        frames.remove(id)?.release()
      }
  }

  fun releaseAllFrames() {
    frames.keys.toList().forEach { id ->
      frames.remove(id)?.release()
    }
    frameOwners.clear()
  }
}
