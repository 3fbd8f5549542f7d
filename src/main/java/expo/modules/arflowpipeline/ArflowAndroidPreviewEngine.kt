/*
 * Runs one Android video preview session, turning decoded frames into registered frame handles
 * that are sent through `send` as "onPreviewFrame" events, with optional per-frame detection.
 * `start` picks the frame source by SDK level. On API 30+ it uses a MediaCodec-based source, which
 * is the surface/ImageReader variant on API 33+ when preferred. Below API 30, a
 * MediaMetadataRetriever is polled by `tick`. All decoding and emitting runs on a private
 * HandlerThread, and playback position comes from the wall-clock anchor `startedAtMs`, which
 * `seek`, pause and resume rebase. `codecGeneration` invalidates a running codec decode loop
 * whenever playback is paused, sought, stopped or restarted, and codec failures fall back from
 * surface to byte-buffer and then to the retriever. `start` must run first, because `stop`, `seek`
 * and the retriever path use the lateinit `handler`.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.media.MediaMetadataRetriever
import android.os.Build
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.io.File
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * `send` receives an event name and its payload. `looping` restarts playback at 0 when the end is
 * reached, and `preferSurfacePreview` only takes effect on API 33 and above.
 */
class ArflowAndroidPreviewEngine(
  private val context: Context,
  private val sourceUri: String,
  private val looping: Boolean,
  private val preferSurfacePreview: Boolean,
  private val send: (String, Map<String, Any?>) -> Unit
) {
  /**
   * Tags every event and owns every frame this session registers in ArflowAndroidHandleStore, so
   * `stop` can sweep them by id.
   */
  val sessionId: String = UUID.randomUUID().toString()
  private val thread = HandlerThread("arflow-preview-$sessionId")
  /**
   * Assigned in `start` after the thread is started; touching it earlier throws
   * UninitializedPropertyAccessException.
   */
  private lateinit var handler: Handler
  /**
   * Set only on the retriever path (below API 30 or after `fallbackToRetriever`), while
   * `codecSource` is set on the codec path; `tick` returns at once when this is null.
   */
  private var retriever: MediaMetadataRetriever? = null
  private var codecSource: ArflowAndroidPreviewSource? = null
  private var timing: ArflowTiming? = null
  private var audio: ArflowAndroidPreviewAudio? = null
  /**
   * Playback position is (now - startedAtMs) / 1000. For example, seeking to 2.5 s when
   * elapsedRealtime is 10000 sets it to 7500, so 400 ms later the position is 2.9 s.
   */
  private var startedAtMs: Long = 0
  /**
   * Written by seek on the retriever path and by fallbackToRetriever, then consumed by the next
   * currentTimestamp.
   */
  @Volatile
  private var seekSeconds: Double? = null
  /**
   * Index just past the last emitted frame, or the position set by a seek or a loop restart.
   */
  private var frameIndex = 0
  /**
   * One-shot logging flags; `loggedFrameSourceMode` is cleared when the byte-buffer source
   * replaces the surface source, so the new source gets logged too.
   */
  private var loggedFrameSourceMode = false
  private var loggedPreviewTransferMode = false
  /**
   * Per-window diagnostic accumulators, collected for about one second, written as one JSON line
   * and then reset.
   */
  private var nativeDiagnosticWindowStartedAtMs: Long = 0
  private var nativeDiagnosticFrames = 0
  private var nativeDiagnosticMaterializationAverageMs = 0.0
  private var nativeDiagnosticMaterializationMaxMs = 0.0
  private var nativeDiagnosticYuvAverageMs = 0.0
  private var nativeDiagnosticYuvMaxMs = 0.0
  private var nativeDiagnosticOrientationAverageMs = 0.0
  private var nativeDiagnosticOrientationMaxMs = 0.0
  private var nativeDiagnosticRetainAverageMs = 0.0
  private var nativeDiagnosticRetainMaxMs = 0.0
  private var nativeDiagnosticVideoGapAverageMs = 0.0
  private var nativeDiagnosticVideoGapMaxMs = 0.0
  private var nativeDiagnosticLastTimestampMs: Double? = null
  private var nativeDiagnosticPendingDropFrames = 0
  /**
   * Cached result of the marker-file check, refreshed at most once a second.
   */
  private var nativeDiagnosticEnabled = false
  // Far enough in the past that the first check runs at once without overflowing.
  private var nativeDiagnosticEnabledCheckedAtMs: Long = Long.MIN_VALUE / 2
  /**
   * Bumped by pause, seek, stop and every codec start. A decode run compares its captured value
   * with this one and stops emitting once they differ. It is volatile because callers' threads
   * write it while the handler thread reads it.
   */
  @Volatile
  private var codecGeneration = 0
  @Volatile
  private var stopped = false
  @Volatile
  private var paused = false
  /**
   * When non-null, each emitted frame runs detection synchronously on the handler thread before it
   * is sent.
   */
  @Volatile
  private var detectionSpec: Map<String, Any?>? = null
  /**
   * Resume position, set when pausing or by a seek while paused.
   */
  private var pausedAtSeconds = 0.0
  /**
   * Stays null if the colour probe fails; `tick` then treats the transfer as 0 and applies the
   * curve.
   */
  private var sourceColor: ArflowYuvColor? = null

  /**
   * Builds the retriever first because `timing` needs it, and releases it if timing fails so
   * nothing leaks. The thread starts only after sources are built, so an exception above leaves no
   * thread running.
   */
  fun start(): Map<String, Any?> {
    val sourceRetriever = mediaRetriever(context, sourceUri)
    val sourceTiming = try {
      timing(context, sourceUri, sourceRetriever)
    } catch (error: Throwable) {
      sourceRetriever.release()
      throw error
    }
    // Colour probing is best-effort; any failure just leaves `sourceColor` null.
    sourceColor = runCatching { videoYuvColor(context, sourceUri, sourceTiming) }.getOrNull()

    // The codec path does not need the retriever, so it is released at once; below API 30 it is
    // kept for `tick`.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
      codecSource =
        if (preferSurfacePreview && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
          ArflowAndroidSurfaceImageReaderPreviewSource(context, sourceUri, sourceTiming)
        } else {
          ArflowAndroidCodecPreviewSource(context, sourceUri, sourceTiming)
        }
      sourceRetriever.release()
      retriever = null
    } else {
      retriever = sourceRetriever
      codecSource = null
    }
    timing = sourceTiming
    audio = ArflowAndroidPreviewAudio.create(context, sourceUri)
    resetNativePreviewDiagnostics()
    thread.start()
    handler = Handler(thread.looper)
    // Anchors the clock just before playback begins, so the first position is 0.
    startedAtMs = SystemClock.elapsedRealtime()
    if (codecSource != null) {
      startCodecPreview(0.0)
    } else {
      audio?.playFrom(0.0)
      handler.post(::tick)
    }
    return sessionPayload(sourceTiming)
  }

  /**
   * Sets `stopped` and bumps the generation first, so a decode loop in progress and any posted
   * work bail out. It then drops pending ticks and releases sources and audio. `quitSafely` lets
   * the message already running finish.
   */
  fun stop() {
    stopped = true
    codecGeneration += 1
    handler.removeCallbacksAndMessages(null)
    codecSource?.stop()
    codecSource = null
    retriever?.release()
    retriever = null
    audio?.release()
    audio = null
    thread.quitSafely()
    // Swept later on the main looper, so frames still held by the receiver are only released after
    // ORPHAN_FRAME_SWEEP_DELAY_MS.
    Handler(Looper.getMainLooper()).postDelayed(
      { ArflowAndroidHandleStore.releaseOwnedFrames(sessionId) },
      ORPHAN_FRAME_SWEEP_DELAY_MS
    )
  }

  /**
   * Repeated calls with the same value are ignored.
   */
  fun setPaused(value: Boolean) {
    if (paused == value) {
      return
    }

    paused = value
    // Before `start`, the flag is stored but nothing else happens.
    val currentTiming = timing ?: return
    if (value) {
      // Captures the position, consuming any pending seek, and bumping the generation ends the
      // current codec decode run.
      pausedAtSeconds = currentTimestamp(currentTiming)
      codecGeneration += 1
      audio?.pause()
      return
    }

    // Rebases the anchor so elapsed time equals the paused position. For example, paused at 3.2 s
    // and resumed when elapsedRealtime is 50000 gives 46800.
    startedAtMs = SystemClock.elapsedRealtime() - (pausedAtSeconds * 1000.0).toLong()
    if (codecSource != null) {
      startCodecPreview(pausedAtSeconds)
    } else {
      audio?.playFrom(pausedAtSeconds)
      // A tick still waiting from before the pause would run a second loop beside this one.
      handler.removeCallbacksAndMessages(null)
      handler.post(::tick)
    }
  }

  fun setMuted(value: Boolean) {
    audio?.setMuted(value)
  }

  /**
   * Negative targets clamp to 0. The anchor and frame index move to the target, and the generation
   * bump cancels the decode run in progress.
   */
  fun seek(timestampSeconds: Double) {
    seekSeconds = timestampSeconds.coerceAtLeast(0.0)
    startedAtMs = SystemClock.elapsedRealtime() - ((seekSeconds ?: 0.0) * 1000.0).toLong()
    // Truncates seconds × fps, so 2.5 s at 30 fps gives 75; fps counts as 0 when timing is not yet
    // set.
    frameIndex = ((seekSeconds ?: 0.0) * (timing?.fps ?: 0.0)).toInt()
    codecGeneration += 1
    // Restarts the diagnostic window so the jump is not counted as a video gap.
    resetNativePreviewDiagnostics()
    // While paused, the seek becomes the resume position.
    if (paused) pausedAtSeconds = seekSeconds ?: 0.0
    if (codecSource != null) {
      // The codec path keeps time by startedAtMs alone, so no seek is left pending for a later pause.
      seekSeconds = null
      startCodecPreview(timestampSeconds.coerceAtLeast(0.0))
    } else {
      if (!paused) {
        audio?.playFrom(seekSeconds ?: 0.0)
      }
      // When paused, tick returns at once, so nothing is emitted until unpaused. The tick already
      // waiting is dropped so that only one loop runs.
      handler.removeCallbacksAndMessages(null)
      handler.post(::tick)
    }
  }

  fun setDetectionSpec(spec: Map<String, Any?>?) {
    detectionSpec = spec
  }

  suspend fun detectAllFrames(spec: Map<String, Any?>): List<Map<String, Any?>> =
    ArflowAndroidDetector.detectFrames(context, sourceUri, spec)

  /**
   * Retriever-path loop: it computes the position, handles the end of the video, grabs a bitmap,
   * registers it, runs optional detection, sends it and then reschedules itself. Each posted tick
   * schedules the next one, so callers must remove waiting ticks before posting another.
   */
  private fun tick() {
    val r = retriever ?: return
    val t = timing ?: return
    if (stopped || paused) return

    var timestamp = currentTimestamp(t)
    // When looping, the clock, frame index and audio all restart at 0.
    if (timestamp >= t.duration && looping) {
      startedAtMs = SystemClock.elapsedRealtime()
      timestamp = 0.0
      frameIndex = 0
      audio?.playFrom(0.0)
    } else if (timestamp >= t.duration) {
      // Without looping, the loop keeps running and grabs at the duration on every tick.
      timestamp = t.duration
    }

    try {
      val bitmap = frameBitmapAt(r, timestamp, t)
      if (bitmap != null) {
        // Applies the curve when the source transfer is 0 or unknown.
        if ((sourceColor?.transfer ?: 0) == 0) {
          ArflowHardwareBufferJni.applyRec709ToSrgbCurveIfAvailable(bitmap)
        }
        if (!loggedFrameSourceMode) {
          loggedFrameSourceMode = true
          Log.i("ArflowPreview", "Android preview frame source: MediaMetadataRetriever")
        }
        val frame = ArflowAndroidFrame(bitmap)
        // A pointer of 0 means no native buffer was retained; in that case the frame travels as
        // base64 instead.
        frame.nativeBufferPointer = retainedNativeBufferPointer(bitmap)
        val handle = ArflowAndroidHandleStore.registerFrame(frame, sessionId)
        // Sent as an unsigned decimal string so pointers with the high bit set do not appear
        // negative.
        val nativeBufferPointer = frame.nativeBufferPointer
          .takeIf { it != 0L }
          ?.toULong()
          ?.toString()
          ?: "0"
        val imageBase64 = if (nativeBufferPointer == "0") {
          bitmapPreviewBase64(bitmap)
        } else {
          null
        }
        if (!loggedPreviewTransferMode) {
          loggedPreviewTransferMode = true
          Log.i(
            "ArflowPreview",
            if (nativeBufferPointer == "0") {
              "Android preview transfer: base64 fallback"
            } else {
              "Android preview transfer: native AHardwareBuffer"
            }
          )
        }
        // Rounds timestamp × fps and clamps it to [0, frameCount - 1]. For example, 2.49 s at 30
        // fps gives 74.7, which becomes 75; with frameCount 0 the upper bound is max(0, -1) = 0.
        val sourceFrameIndex =
          (timestamp * t.fps).roundToInt().coerceIn(0, max(0, t.frameCount - 1))
        var nativeDetectMs = 0.0
        // The reported timestamp comes from the frame index, not the raw clock.
        val frameTimestampSeconds = frameTimestampSeconds(sourceFrameIndex, t)
        var detections: List<Map<String, Any?>>? = null
        var foregroundMask: Any? = null
        var detectionSourceWidth = bitmap.width
        var detectionSourceHeight = bitmap.height
        // Local copy of the volatile spec, so a concurrent `setDetectionSpec` cannot change it
        // partway through this frame.
        val detectionSpec = detectionSpec
        val detectionsIncluded = detectionSpec != null
        if (detectionSpec != null) {
          val detectStartedAt = SystemClock.elapsedRealtimeNanos()
          val detectionResult =
            ArflowAndroidDetector.detectFrameSync(
              frame,
              detectionSpec,
              sourceFrameIndex,
              frameTimestampSeconds
            )
          nativeDetectMs = (SystemClock.elapsedRealtimeNanos() - detectStartedAt) / 1_000_000.0
          @Suppress("UNCHECKED_CAST")
          detections = detectionResult["detections"] as? List<Map<String, Any?>>
          foregroundMask = detectionResult["foregroundMask"]
          // Detector-reported sizes override the bitmap size only when they are numbers.
          detectionSourceWidth = (detectionResult["sourceWidth"] as? Number)?.toInt() ?: bitmap.width
          detectionSourceHeight = (detectionResult["sourceHeight"] as? Number)?.toInt() ?: bitmap.height
        }
        send(
          "onPreviewFrame",
          mapOf(
            "sessionId" to sessionId,
            "frameIndex" to sourceFrameIndex,
            "timestamp" to frameTimestampSeconds,
            "frame" to handle,
            "nativeBufferPointer" to nativeBufferPointer,
            "imageBase64" to imageBase64,
            "nativeDetectMs" to nativeDetectMs,
            "detectionsIncluded" to detectionsIncluded,
            "detections" to detections,
            "foregroundMask" to foregroundMask,
            "detectionSourceWidth" to detectionSourceWidth,
            "detectionSourceHeight" to detectionSourceHeight,
            "emittedAtMs" to System.currentTimeMillis().toDouble()
          )
        )
        frameIndex = sourceFrameIndex + 1
      }
    } catch (error: Throwable) {
      send(
        "onPreviewError",
        mapOf("sessionId" to sessionId, "message" to (error.message ?: "Android preview frame failed"))
      )
    }

    if (!stopped && !paused) {
      // Interval is 1000 / fps rounded, so 30 fps gives 33 ms; at 3000 fps it rounds to 0 and is
      // floored to 1 ms.
      handler.postDelayed(::tick, max(1L, (1000.0 / t.fps).roundToInt().toLong()))
    }
  }

  /**
   * Captures a fresh generation and posts the decode run. Every callback checks it still matches,
   * so a newer start, seek, pause or stop silences this run even while decodeFrom is still inside
   * it.
   */
  private fun startCodecPreview(timestampSeconds: Double) {
    val source = codecSource ?: return
    val t = timing ?: return
    codecGeneration += 1
    val generation = codecGeneration

    handler.post {
      if (stopped || paused || generation != codecGeneration) return@post
      if (!loggedFrameSourceMode) {
        loggedFrameSourceMode = true
        Log.i("ArflowPreview", "Android preview frame source: ${source.logName}")
      }
      try {
        // Arguments are the clamped start time, a keep-going predicate, a callback that starts
        // audio at the same position if the run is still current, and the frame sink.
        source.decodeFrom(
          timestampSeconds.coerceIn(0.0, t.duration),
          { !stopped && !paused && generation == codecGeneration },
          {
            if (!stopped && !paused && generation == codecGeneration) {
              audio?.playFrom(timestampSeconds)
            }
          },
          { frame -> emitCodecFrame(frame) }
        )
        // If decodeFrom returns while this run is still current and looping is on, playback
        // restarts at 0. The restart is posted as a new message rather than nested on this stack.
        if (!stopped && !paused && generation == codecGeneration && looping) {
          startedAtMs = SystemClock.elapsedRealtime()
          startCodecPreview(0.0)
        }
      } catch (error: Throwable) {
        // Errors from superseded or stopped runs are ignored; pausing also bumps the generation,
        // so failures after a pause are dropped.
        if (!stopped && generation == codecGeneration) {
          if (source is ArflowAndroidSurfaceImageReaderPreviewSource) {
            Log.w(
              "ArflowPreview",
              "MediaCodec surface preview failed; falling back to byte-buffer preview",
              error
            )
            sendPreviewFallback(source.logName, "byteBuffer", error)
            markSurfacePreviewFailed(context)
            source.stop()
            // Retries from the same position with the byte-buffer codec source, so the retriever
            // is only reached if that source fails too.
            codecSource = ArflowAndroidCodecPreviewSource(context, sourceUri, t)
            loggedFrameSourceMode = false
            startCodecPreview(timestampSeconds)
          } else {
            Log.w(
              "ArflowPreview",
              "MediaCodec preview failed; falling back to MediaMetadataRetriever",
              error
            )
            sendPreviewFallback(source.logName, "retriever", error)
            fallbackToRetriever(timestampSeconds)
          }
        }
      }
    }
  }

  /**
   * Frame sink for the codec path, running on the handler thread inside decodeFrom.
   */
  private fun emitCodecFrame(frame: ArflowAndroidCodecPreviewFrame) {
    val t = timing ?: return
    val sourceFrameIndex =
      (frame.timestampSeconds * t.fps).roundToInt().coerceIn(0, max(0, t.frameCount - 1))
    // Drop the frame while this session still holds two retained frames.
    if (ArflowAndroidHandleStore.retainedFrameCount(sessionId) >= MAX_PENDING_PREVIEW_FRAMES) {
      recordNativePreviewDiagnostic(frame, sourceFrameIndex, droppedForPendingFrames = true)
      frame.release()
      return
    }
    val nativeBufferPointer = frame.nativeBufferPointer
      .takeIf { it != 0L }
      ?.toULong()
      ?.toString()
      ?: "0"
    // Wraps the same bitmap and pointer so the store owns the frame under this session.
    val converted = ArflowAndroidFrame(frame.bitmap)
    converted.nativeBufferPointer = frame.nativeBufferPointer
    val handle = ArflowAndroidHandleStore.registerFrame(converted, sessionId)
    if (!loggedPreviewTransferMode) {
      loggedPreviewTransferMode = true
      Log.i(
        "ArflowPreview",
        if (nativeBufferPointer == "0") {
          "Android preview transfer: MediaCodec base64 fallback"
        } else {
          "Android preview transfer: native AHardwareBuffer"
        }
      )
    }

    var nativeDetectMs = 0.0
    val frameTimestampSeconds = frameTimestampSeconds(sourceFrameIndex, t)
    var detections: List<Map<String, Any?>>? = null
    var foregroundMask: Any? = null
    var detectionSourceWidth = frame.bitmap.width
    var detectionSourceHeight = frame.bitmap.height
    val detectionSpec = detectionSpec
    val detectionsIncluded = detectionSpec != null
    if (detectionSpec != null) {
      val detectStartedAt = SystemClock.elapsedRealtimeNanos()
      // Detection gets its own wrapper around the same bitmap, separate from the registered frame.
      val detectionFrame = ArflowAndroidFrame(frame.bitmap)
      val detectionResult =
        ArflowAndroidDetector.detectFrameSync(
          detectionFrame,
          detectionSpec,
          sourceFrameIndex,
          frameTimestampSeconds
        )
      nativeDetectMs = (SystemClock.elapsedRealtimeNanos() - detectStartedAt) / 1_000_000.0
      @Suppress("UNCHECKED_CAST")
      detections = detectionResult["detections"] as? List<Map<String, Any?>>
      foregroundMask = detectionResult["foregroundMask"]
      detectionSourceWidth = (detectionResult["sourceWidth"] as? Number)?.toInt() ?: frame.bitmap.width
      detectionSourceHeight = (detectionResult["sourceHeight"] as? Number)?.toInt() ?: frame.bitmap.height
    }

    send(
      "onPreviewFrame",
      mapOf(
        "sessionId" to sessionId,
        "frameIndex" to sourceFrameIndex,
        "timestamp" to frameTimestampSeconds,
        "frame" to handle,
        "nativeBufferPointer" to nativeBufferPointer,
        "imageBase64" to if (nativeBufferPointer == "0") bitmapPreviewBase64(frame.bitmap) else null,
        "nativeFrameMaterializationMs" to frame.nativeFrameMaterializationMs,
        "nativeYuvToBitmapMs" to frame.nativeYuvToBitmapMs,
        "nativeOrientationMs" to frame.nativeOrientationMs,
        "nativeBufferRetainMs" to frame.nativeBufferRetainMs,
        "nativeDetectMs" to nativeDetectMs,
        "detectionsIncluded" to detectionsIncluded,
        "detections" to detections,
        "foregroundMask" to foregroundMask,
        "detectionSourceWidth" to detectionSourceWidth,
        "detectionSourceHeight" to detectionSourceHeight,
        "emittedAtMs" to System.currentTimeMillis().toDouble()
      )
    )
    // Recorded only after sending, so measured detection time is not included in these
    // diagnostics.
    recordNativePreviewDiagnostic(frame, sourceFrameIndex)
    frameIndex = sourceFrameIndex + 1
  }

  private fun resetNativePreviewDiagnostics() {
    nativeDiagnosticWindowStartedAtMs = SystemClock.elapsedRealtime()
    nativeDiagnosticFrames = 0
    nativeDiagnosticMaterializationAverageMs = 0.0
    nativeDiagnosticMaterializationMaxMs = 0.0
    nativeDiagnosticYuvAverageMs = 0.0
    nativeDiagnosticYuvMaxMs = 0.0
    nativeDiagnosticOrientationAverageMs = 0.0
    nativeDiagnosticOrientationMaxMs = 0.0
    nativeDiagnosticRetainAverageMs = 0.0
    nativeDiagnosticRetainMaxMs = 0.0
    nativeDiagnosticVideoGapAverageMs = 0.0
    nativeDiagnosticVideoGapMaxMs = 0.0
    nativeDiagnosticLastTimestampMs = null
    nativeDiagnosticPendingDropFrames = 0
  }

  /**
   * Does nothing unless the marker file exists in cacheDir. Otherwise it folds this frame's native
   * timings into running averages and maxima. Once a window reaches 1000 ms, it appends one JSON
   * line and starts a new window.
   */
  private fun recordNativePreviewDiagnostic(
    frame: ArflowAndroidCodecPreviewFrame,
    sourceFrameIndex: Int,
    droppedForPendingFrames: Boolean = false
  ) {
    val nowMs = SystemClock.elapsedRealtime()
    if (nowMs - nativeDiagnosticEnabledCheckedAtMs >= 1_000) {
      nativeDiagnosticEnabledCheckedAtMs = nowMs
      nativeDiagnosticEnabled = File(context.cacheDir, "arflow-preview-diagnostics.enabled").exists()
    }
    if (!nativeDiagnosticEnabled) return
    if (nativeDiagnosticWindowStartedAtMs <= 0L) {
      resetNativePreviewDiagnostics()
    }
    val t = timing ?: return
    val timestampMs = frameTimestampSeconds(sourceFrameIndex, t) * 1_000.0
    // Milliseconds between this frame's timestamp and the previous one. It is 0 for the first
    // frame, and negative gaps, such as after a loop restart, clamp to 0.
    val videoGapMs =
      nativeDiagnosticLastTimestampMs?.let { previous -> max(0.0, timestampMs - previous) } ?: 0.0
    nativeDiagnosticFrames += 1
    nativeDiagnosticMaterializationAverageMs = rollingAverage(
      nativeDiagnosticMaterializationAverageMs,
      frame.nativeFrameMaterializationMs,
      nativeDiagnosticFrames
    )
    nativeDiagnosticMaterializationMaxMs = max(
      nativeDiagnosticMaterializationMaxMs,
      frame.nativeFrameMaterializationMs
    )
    nativeDiagnosticYuvAverageMs = rollingAverage(
      nativeDiagnosticYuvAverageMs,
      frame.nativeYuvToBitmapMs,
      nativeDiagnosticFrames
    )
    nativeDiagnosticYuvMaxMs = max(nativeDiagnosticYuvMaxMs, frame.nativeYuvToBitmapMs)
    nativeDiagnosticOrientationAverageMs = rollingAverage(
      nativeDiagnosticOrientationAverageMs,
      frame.nativeOrientationMs,
      nativeDiagnosticFrames
    )
    nativeDiagnosticOrientationMaxMs = max(
      nativeDiagnosticOrientationMaxMs,
      frame.nativeOrientationMs
    )
    nativeDiagnosticRetainAverageMs = rollingAverage(
      nativeDiagnosticRetainAverageMs,
      frame.nativeBufferRetainMs,
      nativeDiagnosticFrames
    )
    nativeDiagnosticRetainMaxMs = max(nativeDiagnosticRetainMaxMs, frame.nativeBufferRetainMs)
    nativeDiagnosticVideoGapAverageMs = rollingAverage(
      nativeDiagnosticVideoGapAverageMs,
      videoGapMs,
      nativeDiagnosticFrames
    )
    nativeDiagnosticVideoGapMaxMs = max(nativeDiagnosticVideoGapMaxMs, videoGapMs)
    nativeDiagnosticLastTimestampMs = timestampMs
    if (droppedForPendingFrames) {
      nativeDiagnosticPendingDropFrames += 1
    }

    // For example, 45 frames over 1500 ms reports 30 frames per second.
    val elapsedMs = max(1L, nowMs - nativeDiagnosticWindowStartedAtMs)
    if (elapsedMs < 1_000L) return
    val file = File(context.cacheDir, "arflow-preview-diagnostics.jsonl")
    file.parentFile?.mkdirs()
    file.appendText(
      buildString {
        append("{\"type\":\"nativeHandoff\",")
        append("\"sessionId\":\"$sessionId\",")
        append("\"framesPerSecond\":${nativeDiagnosticFrames * (1_000.0 / elapsedMs)},")
        append("\"nativeFrameMaterializationAverageMs\":$nativeDiagnosticMaterializationAverageMs,")
        append("\"nativeFrameMaterializationMaxMs\":$nativeDiagnosticMaterializationMaxMs,")
        append("\"nativeYuvToBitmapAverageMs\":$nativeDiagnosticYuvAverageMs,")
        append("\"nativeYuvToBitmapMaxMs\":$nativeDiagnosticYuvMaxMs,")
        append("\"nativeOrientationAverageMs\":$nativeDiagnosticOrientationAverageMs,")
        append("\"nativeOrientationMaxMs\":$nativeDiagnosticOrientationMaxMs,")
        append("\"nativeBufferRetainAverageMs\":$nativeDiagnosticRetainAverageMs,")
        append("\"nativeBufferRetainMaxMs\":$nativeDiagnosticRetainMaxMs,")
        append("\"videoGapAverageMs\":$nativeDiagnosticVideoGapAverageMs,")
        append("\"videoGapMaxMs\":$nativeDiagnosticVideoGapMaxMs,")
        append("\"pendingDropFrames\":$nativeDiagnosticPendingDropFrames,")
        // Read without a session id, unlike the per-session drop check in `emitCodecFrame`.
        append("\"retainedFrameCount\":${ArflowAndroidHandleStore.retainedFrameCount()},")
        append("\"lastFrameIndex\":$sourceFrameIndex,")
        append("\"lastTimestamp\":${frameTimestampSeconds(sourceFrameIndex, t)}")
        append("}\n")
      }
    )
    resetNativePreviewDiagnostics()
  }

  private fun sendPreviewFallback(failedSource: String, fallback: String, error: Throwable) {
    // Joins up to three links of the cause chain, giving text like "IllegalStateException: a <-
    // IOException: b".
    val details =
      generateSequence(error) { it.cause }
        .take(3)
        .joinToString(" <- ") { throwable ->
          "${throwable::class.java.simpleName}: ${throwable.message}"
        }
    send(
      "onPreviewError",
      mapOf(
        "sessionId" to sessionId,
        "message" to details,
        "fallback" to fallback,
        "failedSource" to failedSource
      )
    )
  }

  /**
   * Switches this session to the retriever path mid-playback on the handler thread, anchoring the
   * clock at the failed position.
   */
  private fun fallbackToRetriever(timestampSeconds: Double) {
    codecSource?.stop()
    codecSource = null
    retriever?.release()
    retriever = mediaRetriever(context, sourceUri)
    // Marked as already logged, so `tick` skips its "MediaMetadataRetriever" line after a
    // fallback.
    loggedFrameSourceMode = true
    startedAtMs = SystemClock.elapsedRealtime() - (timestampSeconds * 1000.0).toLong()
    // Makes the first tick grab exactly this timestamp rather than the clock-derived one.
    seekSeconds = timestampSeconds
    audio?.playFrom(timestampSeconds)
    handler.post(::tick)
  }

  /**
   * A pending seek is consumed once and clamped to the duration. Otherwise the clock value is
   * clamped only at 0 and can exceed the duration, which `tick` handles.
   */
  private fun currentTimestamp(currentTiming: ArflowTiming): Double {
    val seekSeconds = seekSeconds
    if (seekSeconds != null) {
      this.seekSeconds = null
      return seekSeconds.coerceIn(0.0, currentTiming.duration)
    }
    return ((SystemClock.elapsedRealtime() - startedAtMs) / 1000.0).coerceAtLeast(0.0)
  }

  /**
   * Session metadata returned from `start`.
   */
  private fun sessionPayload(currentTiming: ArflowTiming): Map<String, Any?> {
    return mapOf(
      "sessionId" to sessionId,
      "sourceUri" to sourceUri,
      "duration" to currentTiming.duration,
      "width" to currentTiming.width,
      "height" to currentTiming.height,
      "rotation" to currentTiming.rotation,
      "fps" to currentTiming.fps,
      "sourceFps" to currentTiming.sourceFps
    )
  }
}
