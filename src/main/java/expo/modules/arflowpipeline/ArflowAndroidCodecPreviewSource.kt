/*
 * Decodes the video track of a media source with MediaCodec from a given start time and hands each
 * decoded frame to a callback as a scaled bitmap plus a native buffer pointer, paced to wall-clock
 * time. decodeFrom opens an extractor and seeks to the sync sample at or before the start. It then
 * runs one loop that feeds samples to the decoder and drains its output. Frames are timed from the
 * moment onClockStart is called: waitForPresentation sleeps until a frame's offset from the seek
 * point is due, and shouldDropLateFrame skips frames more than one frame interval behind. The
 * volatile stopped flag, set by stop() from any thread, is checked in both loops.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.media.Image
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong

internal class ArflowAndroidCodecPreviewSource(
  private val context: Context,
  private val sourceUri: String,
  private val timing: ArflowTiming,
) : ArflowAndroidPreviewSource {
  @Volatile private var stopped = false
  override val logName = "MediaCodec byte-buffer"

  override fun stop() {
    stopped = true
  }

  override fun decodeFrom(
    startTimestampSeconds: Double,
    shouldContinue: () -> Boolean,
    onClockStart: () -> Unit,
    emit: (ArflowAndroidCodecPreviewFrame) -> Unit,
  ) {
    // The check fails before the extractor or codec is opened, so nothing needs releasing on this
    // path.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
      throw IllegalStateException("MediaCodec preview native buffers require API 30+")
    }

    val extractor = mediaExtractor(context, sourceUri)
    var codec: MediaCodec? = null
    // The finally block releases the codec and extractor even when the track lookup or decoding
    // throws; each call is wrapped separately so a failing stop still lets release run.
    try {
      val trackIndex = selectVideoTrack(extractor)
      check(trackIndex >= 0) { "Video track not found" }
      extractor.selectTrack(trackIndex)
      val inputFormat = extractor.getTrackFormat(trackIndex)
      val mime = inputFormat.getString(MediaFormat.KEY_MIME)
        ?: throw IllegalStateException("Video track MIME missing")
      // Example: a start of 2.5 s gives 2_500_000 µs; a negative start clamps to 0 and skips
      // seeking. Seeking to the previous sync sample means frames before the target are decoded
      // too, and reachedStart filters them out below.
      val seekUs = (startTimestampSeconds * 1_000_000.0).roundToLong().coerceAtLeast(0L)
      if (seekUs > 0L) {
        extractor.seekTo(seekUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
      }
      codec = MediaCodec.createDecoderByType(mime)
      codec.configure(inputFormat, null, null, 0)
      codec.start()
      var color = ArflowYuvColor.from(
        inputFormat,
        previous = null,
        width = timing.encodedWidth,
        height = timing.encodedHeight,
      )
      // Example: 30 fps gives 1000 / 30 = 33.3, rounded to 33 ms; the floor of 1 ms keeps very
      // high rates from giving 0.
      val frameIntervalMs = max(1L, (1_000.0 / timing.fps).roundToLong())
      val bufferInfo = MediaCodec.BufferInfo()
      // This is taken just before onClockStart, so the callback marks the same zero point that
      // frame offsets are measured against.
      val playbackStartedAtMs = SystemClock.elapsedRealtime()
      onClockStart()
      var inputDone = false
      var outputDone = false
      var emittedFrames = 0
      var droppedFrames = 0

      // Each pass queues at most one input sample and dequeues at most one output buffer, each
      // waiting up to 10 ms, so the loop keeps checking stopped and shouldContinue.
      while (!stopped && shouldContinue() && !outputDone) {
        if (!inputDone) {
          val inputIndex = codec.dequeueInputBuffer(10_000L)
          if (inputIndex >= 0) {
            val inputBuffer = codec.getInputBuffer(inputIndex)
            val sampleTime = extractor.sampleTime
            // A negative sample time means the extractor has no samples left; an empty
            // end-of-stream buffer is queued so the decoder flushes and later flags end of stream
            // on its output.
            if (sampleTime >= 0) {
              // A null input buffer yields -1 and is handled like a failed read, ending input.
              val sampleSize = inputBuffer?.let { extractor.readSampleData(it, 0) } ?: -1
              if (sampleSize >= 0) {
                codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTime, 0)
                extractor.advance()
              } else {
                codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                inputDone = true
              }
            } else {
              codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
              inputDone = true
            }
          }
        }

        when (val outputIndex = codec.dequeueOutputBuffer(bufferInfo, 10_000L)) {
          MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
            // The color settings are rebuilt from the decoder's new output format, with the
            // previous settings passed in as well.
            color = ArflowYuvColor.from(
              codec.outputFormat,
              previous = color,
              width = timing.encodedWidth,
              height = timing.encodedHeight,
            )
          }
          MediaCodec.INFO_TRY_AGAIN_LATER,
          MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> Unit
          else -> {
            if (outputIndex >= 0) {
              val endOfStream = bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0
              val isCodecConfig = bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG != 0
              val presentationUs = bufferInfo.presentationTimeUs
              // Frames up to 50 ms before the seek target count as started. Example: with seekUs
              // 2_000_000, a frame at 1_960_000 is emitted and one at 1_940_000 is not.
              // Codec-config buffers never count as started.
              val reachedStart = !isCodecConfig && presentationUs >= seekUs - 50_000
              val shouldDrop = reachedStart && shouldDropLateFrame(
                presentationUs = presentationUs,
                seekUs = seekUs,
                playbackStartedAtMs = playbackStartedAtMs,
                frameIntervalMs = frameIntervalMs,
                emittedFrames = emittedFrames,
              )
              if (shouldDrop) {
                droppedFrames += 1
              }

              if (!isCodecConfig && reachedStart && !shouldDrop) {
                waitForPresentation(
                  presentationUs = presentationUs,
                  seekUs = seekUs,
                  playbackStartedAtMs = playbackStartedAtMs,
                  shouldContinue = shouldContinue,
                )
                // The wait can end because of stop or shouldContinue, so both are checked again
                // before the image is converted.
                if (!stopped && shouldContinue()) {
                  // A null image emits nothing. use closes the image once emit returns, before the
                  // buffer is released.
                  codec.getOutputImage(outputIndex)?.use { image ->
                    emit(frameFromDecodedImage(image, presentationUs, color))
                    emittedFrames += 1
                  }
                }
              }
              // Every output buffer, whether emitted, dropped or before the start, goes back to
              // the codec without rendering.
              codec.releaseOutputBuffer(outputIndex, false)
              if (endOfStream) {
                outputDone = true
              }
            }
          }
        }
      }
      if (droppedFrames > 0) {
        Log.i("ArflowPreview", "Android preview dropped $droppedFrames late decoded frames")
      }
    } finally {
      runCatching { codec?.stop() }
      runCatching { codec?.release() }
      runCatching { extractor.release() }
    }
  }

  private fun shouldDropLateFrame(
    presentationUs: Long,
    seekUs: Long,
    playbackStartedAtMs: Long,
    frameIntervalMs: Long,
    emittedFrames: Int,
  ): Boolean {
    // The first frame is never dropped, so at least one frame appears even if catching up from the
    // sync sample took a while.
    if (emittedFrames == 0) {
      return false
    }
    // Example: presentation 2_100_000 µs with seek 2_000_000 gives an offset of 100 ms. If 150 ms
    // have elapsed and the interval is 33 ms, the lag is 50 > 33, so the frame is dropped.
    val presentationTimeMs = max(0L, (presentationUs - seekUs) / 1000L)
    val elapsedMs = SystemClock.elapsedRealtime() - playbackStartedAtMs
    return elapsedMs - presentationTimeMs > frameIntervalMs
  }

  private fun waitForPresentation(
    presentationUs: Long,
    seekUs: Long,
    playbackStartedAtMs: Long,
    shouldContinue: () -> Boolean,
  ) {
    val presentationTimeMs = max(0L, (presentationUs - seekUs) / 1000L)
    while (!stopped && shouldContinue()) {
      val elapsedMs = SystemClock.elapsedRealtime() - playbackStartedAtMs
      val remainingMs = presentationTimeMs - elapsedMs
      if (remainingMs <= 0L) {
        return
      }
      // Sleeping at most 8 ms at a time keeps stop and shouldContinue responsive. Example: 20 ms
      // remaining becomes sleeps of 8, 8 and 4 ms.
      Thread.sleep(min(remainingMs, 8L))
    }
  }

  private fun frameFromDecodedImage(
    image: Image,
    presentationUs: Long,
    color: ArflowYuvColor,
  ): ArflowAndroidCodecPreviewFrame {
    // totalMs is measured from here, so it covers conversion, scaling, the buffer step and
    // building the frame.
    val frameStartedAt = SystemClock.elapsedRealtimeNanos()
    val decodeStartedAt = SystemClock.elapsedRealtimeNanos()
    val sourceBitmap = bitmapFromYuv420Image(
      image = image,
      color = color,
      rotation = frameRotationFor(image.cropRect.width(), image.cropRect.height(), timing),
      maxDimension = PREVIEW_MAX_DIMENSION,
    )
    val decodeMs = elapsedMs(decodeStartedAt)
    val scaleStartedAt = SystemClock.elapsedRealtimeNanos()
    val scaledBitmap = scalePreviewBitmapToDisplay(sourceBitmap, timing)
    val scaleMs = elapsedMs(scaleStartedAt)
    val bufferStartedAt = SystemClock.elapsedRealtimeNanos()
    val nativeBufferPointer = retainedNativeBufferPointer(scaledBitmap)
    val bufferMs = elapsedMs(bufferStartedAt)
    return ArflowAndroidCodecPreviewFrame(
      timestampSeconds = presentationUs / 1_000_000.0,
      width = scaledBitmap.width,
      height = scaledBitmap.height,
      bitmap = scaledBitmap,
      nativeBufferPointer = nativeBufferPointer,
      totalMs = elapsedMs(frameStartedAt),
      decodeMs = decodeMs,
      scaleMs = scaleMs,
      bufferMs = bufferMs,
    )
  }

}
