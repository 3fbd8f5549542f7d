/*
 * Runs detection over a video's frames in chunks sized by the caller, keeping a frame cursor
 * between calls. The retriever is opened at construction and closed by release(). If building the
 * detector or reading the timing throws, the retriever is released before the error propagates.
 * nextChunk and release are synchronized, so a release cannot interleave with a chunk being built.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.SystemClock
import java.util.UUID

internal class ArflowAndroidDetectionSession(
  context: Context,
  sourceUri: String,
  spec: Map<String, Any?>,
) {
  val sessionId: String = UUID.randomUUID().toString()
  private val retriever: MediaMetadataRetriever = mediaRetriever(context, sourceUri)
  private val detector = try {
    ArflowAndroidFrameDetector(spec)
  } catch (error: Throwable) {
    retriever.release()
    throw error
  }
  private val timing = try {
    timing(context, sourceUri, retriever)
  } catch (error: Throwable) {
    retriever.release()
    throw error
  }
  private var nextFrameIndex = 0
  private var released = false

  val frameCount: Int
    get() = timing.frameCount

  val isDone: Boolean
    get() = released || nextFrameIndex >= timing.frameCount

  @Synchronized
  fun nextChunk(maxFrames: Int): List<Map<String, Any?>> {
    if (released) {
      throw IllegalStateException("Detection session $sessionId was released")
    }
    val chunk = ArrayList<Map<String, Any?>>()
    // Frames whose bitmap cannot be extracted are skipped but still advance the cursor, so a chunk
    // may hold fewer than maxFrames entries while isDone is still false. A maxFrames of zero or
    // less returns an empty list.
    while (chunk.size < maxFrames && nextFrameIndex < timing.frameCount) {
      val frameIndex = nextFrameIndex
      nextFrameIndex += 1
      detectFrameAt(frameIndex)?.let(chunk::add)
    }
    return chunk
  }

  @Synchronized
  fun release() {
    if (released) {
      return
    }
    released = true
    runCatching { retriever.release() }
  }

  private fun detectFrameAt(frameIndex: Int): Map<String, Any?>? {
    val timestampSeconds = frameTimestampSeconds(frameIndex, timing)
    // decodeMs is the time taken to extract the frame; detection is timed by the detector.
    val startedAt = SystemClock.elapsedRealtimeNanos()
    val bitmap = frameBitmapAtIndex(
      retriever = retriever,
      frameIndex = frameIndex,
      timestampSeconds = timestampSeconds,
      timing = timing,
    ) ?: return null
    return try {
      detector.detect(
        bitmap = bitmap,
        frameIndex = frameIndex,
        timestamp = timestampSeconds,
        decodeMs = elapsedMs(startedAt),
      )
    } finally {
      // The bitmap is recycled even when detection throws.
      bitmap.recycle()
    }
  }
}
