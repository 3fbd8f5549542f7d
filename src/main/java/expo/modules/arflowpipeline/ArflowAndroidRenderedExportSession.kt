/*
 * Encodes a trimmed source video into an H.264 MP4 on Android, one rendered frame at a time. A
 * caller runs start, may fetch each decoded source frame through sourceFrame or sourceFrameImage,
 * hands the rendered result back through appendFrame or appendFramePixels, and ends with finish or
 * cancel. Each appended frame becomes YUV 4:2:0 in the layout of the chosen encoder colour format
 * and is queued at a time derived from its index and the source fps. Encoder output is drained
 * into a MediaMuxer, which starts only when the encoder reports its format; from then on source
 * audio up to the last appended frame is copied in. Codec, muxer, extractor, track indexes and the
 * reused pixel buffers are mutable state shared by every call, with no locking.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.media.MediaMuxer
import android.net.Uri
import android.os.SystemClock
import android.util.Base64
import android.util.Log
import java.io.File
import java.nio.ByteBuffer
import java.util.UUID
import kotlin.math.max
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * Stateful Android export session used by the rendered export pipeline.
 *
 * Rendered frames are appended one at a time, either as encoded image base64 or as raw
 * RGBA pixels, and encoded into H.264 while the source audio is copied alongside.
 */
internal class ArflowAndroidRenderedExportSession(
  private val context: Context,
  private val sourceUri: String,
  private val retriever: MediaMetadataRetriever,
  private val timing: ArflowTiming,
  private val detector: ArflowAndroidFrameDetector? = null,
  private val detectionTiming: ArflowTiming? = null,
  // Source frame range/duration to export. Drives frame selection, presentation
  // timestamps, the audio offset and the exported duration.
  private val trim: ArflowExportTrim = ArflowExportTrim.of(null, null, timing),
) {
  /**
   * Random per session; it names the cache output file and is echoed in every result map and error
   * message so calls can be matched to this session.
   */
  val sessionId: String = UUID.randomUUID().toString()
  /**
   * Lives in the app cache directory; start deletes any existing file of this name, and cancel
   * deletes it again.
   */
  private val outputFile = File(context.cacheDir, "arflow-$sessionId.mp4")
  /**
   * Set at the end of start, so every helper that reads codec or muxer does nothing or fails until
   * start has run.
   */
  private var codec: MediaCodec? = null
  private var muxer: MediaMuxer? = null
  /**
   * Stays -1 until drainEncoder sees INFO_OUTPUT_FORMAT_CHANGED and adds the video track to the
   * muxer.
   */
  private var trackIndex = -1

  // Source audio. The source audio track is copied sample by sample into the muxer
  // instead of being re-encoded.
  private var audioExtractor: MediaExtractor? = null
  /**
   * Set only when openSourceAudio finds an audio/ track. Null means the export is video only, and
   * addAudioTrack then adds nothing.
   */
  private var audioFormat: MediaFormat? = null
  /**
   * Stays -1 when there is no audio or the muxer rejects its format; copySourceAudio checks this
   * and skips audio entirely.
   */
  private var audioTrackIndex = -1
  /**
   * Direct buffer, allocated on the first audio copy and reused for every later sample.
   */
  private var audioBuffer: ByteBuffer? = null
  /**
   * Once true, no further audio is read, whether the track ended or a read failed.
   */
  private var audioDone = false
  /**
   * Flipped in drainEncoder after both tracks are added and the muxer is started. Audio copying
   * and sample writes wait for it.
   */
  private var muxerStarted = false
  /**
   * Highest appended frame index plus one. It sets the end time for audio copying, the
   * end-of-stream timestamp and the reported frameCount.
   */
  private var appendedFrameCount = 0
  /**
   * Fixed once per session from the output size, fps and source bit rate. It is both used for the
   * encoder and reported back.
   */
  private val bitRate = averageBitRate(timing.width, timing.height, timing.fps, timing.bitRate)
  /**
   * Placeholder until start replaces it with the format picked from the encoder's capabilities.
   * The YUV converters lay out chroma by this value.
   */
  private var colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible
  /**
   * Kept between frames and reallocated only when the frame size changes, which avoids a large
   * allocation per frame. The same holds for reusableYuv below.
   */
  private var reusablePixels: IntArray? = null
  private var reusableYuv: ByteArray? = null

  /**
   * Must run before any other call. It prepares the encoder and muxer and returns the trim and
   * encoding parameters the caller needs to drive the frame loop.
   */
  fun start(): Map<String, Any?> {
    outputFile.parentFile?.mkdirs()
    // Clears a leftover file with the same name, so the muxer always writes a new file.
    if (outputFile.exists()) outputFile.delete()

    val format = MediaFormat.createVideoFormat(
      MediaFormat.MIMETYPE_VIDEO_AVC,
      timing.width,
      timing.height,
    ).apply {
      setInteger(MediaFormat.KEY_BIT_RATE, bitRate)
      val fps = timing.fps.roundToInt().coerceAtLeast(1)
      setInteger(MediaFormat.KEY_FRAME_RATE, fps)
      // One second between key frames.
      setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1)
    }

    val newCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC)
    // codec is set only once start succeeds, so a failure here releases the encoder itself.
    try {
      colorFormat = selectEncoderColorFormat(newCodec.codecInfo)
      format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat)
      try {
        newCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
      } catch (error: Throwable) {
        // Only high frame rates get a second try. For example, a 60 fps request that the encoder
        // rejects is reset and configured again at 30; at 30 fps or below the first error is
        // rethrown.
        if (timing.fps > 30.0) {
          Log.w(LOG_TAG, "Encoder rejected ${timing.fps}fps; configuring nominal 30fps", error)
          newCodec.reset()
          format.setInteger(MediaFormat.KEY_FRAME_RATE, FALLBACK_ENCODER_FRAME_RATE)
          newCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE)
        } else {
          throw error
        }
      }
      // The muxer is only created here. Tracks are added and it is started later, when the
      // encoder's first output format is known.
      muxer = MediaMuxer(outputFile.absolutePath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
      newCodec.start()
    } catch (error: Throwable) {
      newCodec.release()
      throw error
    }
    codec = newCodec

    // Runs after the encoder starts. A missing or unreadable audio track only logs a warning, so
    // start still succeeds.
    openSourceAudio()

    return mapOf(
      "sessionId" to sessionId,
      "frameCount" to trim.frameCount,
      "duration" to trim.duration,
      "sourceStart" to trim.start,
      "width" to timing.width,
      "height" to timing.height,
      "fps" to timing.fps,
      "bitRate" to bitRate,
      "sourceBitRate" to timing.bitRate,
      "inlineDetection" to (detector != null),
    )
  }

  /**
   * Returns the source frame at a trim-relative time as JPEG base64 at quality 92. It uses the
   * main timing instead of detectionTiming and runs no detection.
   */
  fun sourceFrameImage(timestamp: Double): String {
    // timestamp is zero-based within the trim window (see sourceFrame); map to source time.
    val lastFrameSeconds = max(0.0, trim.duration - 1.0 / timing.fps)
    val sourceSeconds = trim.start + timestamp.coerceIn(0.0, lastFrameSeconds)
    val frameIndex = (timing.fps * sourceSeconds)
      .roundToInt()
      .coerceIn(0, max(0, timing.frameCount - 1))
    // The bitmap is recycled in the finally below, once the JPEG string has been produced, even
    // when encoding throws.
    val bitmap = frameBitmapAtIndex(
      retriever, frameIndex, sourceSeconds, timing,
    ) ?: error(
      "Could not decode source export frame image sessionId=$sessionId " +
        "frameIndex=$frameIndex timestamp=$timestamp clampedTimestamp=$sourceSeconds",
    )
    return try {
      bitmapJpegBase64(bitmap, 92)
    } finally {
      bitmap.recycle()
    }
  }

  /**
   * Decodes one source frame, runs the optional detector on it, and registers the display-scaled
   * bitmap as a frame handle. Native code can then read it through the returned pointer; if the
   * pointer is 0, the frame is sent inline as JPEG instead.
   */
  fun sourceFrame(frameIndex: Int, timestamp: Double): Map<String, Any?> {
    val decodeStart = SystemClock.elapsedRealtimeNanos()
    // timestamp is zero-based within the trim window. The decoder works on absolute
    // source seconds (= trim.start + timestamp) and the matching source frame index.
    val lastFrameSeconds = trim.duration - 1.0 / timing.fps
    val maxTimestamp = max(0.0, lastFrameSeconds)
    // Worked example: trim.start 10 s, duration 2 s, fps 30 and timestamp 5 s clamp to 1.9667 s.
    // That gives sourceSeconds 11.9667 and, after rounding 359.0, source frame index 359.
    val sourceSeconds = trim.start + timestamp.coerceIn(0.0, maxTimestamp)
    val sourceFrameIndex = (timing.fps * sourceSeconds)
      .roundToInt()
      .coerceIn(0, max(0, timing.frameCount - 1))
    // With detectionTiming set, frames are decoded at that timing for the detector and scaled to
    // the display timing afterwards.
    val detectionTiming = this.detectionTiming ?: timing
    val bitmap = frameBitmapAtIndex(
      retriever, sourceFrameIndex, sourceSeconds, detectionTiming,
    ) ?: error(
      "Could not decode source export frame sessionId=$sessionId " +
        "frameIndex=$frameIndex decodedFrameIndex=$sourceFrameIndex " +
        "timestamp=$timestamp clampedTimestamp=$sourceSeconds",
    )
    val decodeMs = elapsedMs(decodeStart)
    var detectMs = 0.0
    val detectionResult: Map<String, Any?>? = if (detector != null) {
      val detectionStart = SystemClock.elapsedRealtimeNanos()
      val detection = try {
        detector.detect(bitmap, frameIndex, timestamp, decodeMs)
      } catch (error: Throwable) {
        // Detection failure recycles the decoded bitmap before rethrowing, so the error path does
        // not hold it.
        bitmap.recycle()
        throw error
      }
      detectMs = elapsedMs(detectionStart)
      detection
    } else {
      null
    }
    val returnedBitmap = scaleFrameBitmapToDisplay(bitmap, timing)
    val bufferRetainStart = SystemClock.elapsedRealtimeNanos()
    val nativeBufferPointer = retainedNativeBufferPointer(returnedBitmap)
    val retainMs = elapsedMs(bufferRetainStart)
    val frame = ArflowAndroidFrame(returnedBitmap).also { it.nativeBufferPointer = nativeBufferPointer }
    val frameHandle = ArflowAndroidHandleStore.registerFrame(frame)
    val nativeBufferPointerString = if (nativeBufferPointer != 0L) {
      // Printed as unsigned so an address with the top bit set is not shown as a negative number.
      java.lang.Long.toUnsignedString(nativeBufferPointer)
    } else {
      "0"
    }
    return mapOf(
      "sessionId" to sessionId,
      "frameIndex" to frameIndex,
      "timestamp" to timestamp,
      "frame" to frameHandle,
      "nativeBufferPointer" to nativeBufferPointerString,
      "imageBase64" to if (nativeBufferPointerString == "0") bitmapJpegBase64(returnedBitmap, 92) else null,
      "nativeDecodeMs" to decodeMs,
      "nativeDetectMs" to detectMs,
      "nativeBufferRetainMs" to retainMs,
      "detection" to detectionResult,
    )
  }

  /**
   * Accepts one rendered frame as an encoded image in base64. Each failure step (empty payload,
   * bad base64, undecodable image) raises its own error, tagged with the session and frame index.
   */
  fun appendFrame(frameIndex: Int, renderedFrameBase64: String) {
    if (renderedFrameBase64.isEmpty()) {
      error(
        "Could not decode rendered export frame sessionId=$sessionId " +
          "frameIndex=$frameIndex: base64 payload is empty",
      )
    }
    val bytes = try {
      Base64.decode(renderedFrameBase64, Base64.DEFAULT)
    } catch (error: IllegalArgumentException) {
      error(
        "Could not decode rendered export frame base64 sessionId=$sessionId " +
          "frameIndex=$frameIndex base64Chars=${renderedFrameBase64.length}: ${error.message}",
      )
    }
    val decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
      ?: error(
        "Could not decode rendered export frame bitmap sessionId=$sessionId " +
          "frameIndex=$frameIndex bytes=${bytes.size} base64Chars=${renderedFrameBase64.length}",
      )
    // Frames of a different size are rescaled to the encoder size, because the YUV converters read
    // exactly timing.width by timing.height pixels.
    val bitmap = if (decoded.width != timing.width || decoded.height != timing.height) {
      Bitmap.createScaledBitmap(decoded, timing.width, timing.height, true)
    } else {
      decoded
    }
    try {
      queueYuvFrame(
        bitmapToEncoderYuv(bitmap, colorFormat),
        presentationTimeUs(frameIndex),
      )
    } finally {
      // The identity check keeps decoded from being recycled twice when no scaling happened.
      if (bitmap !== decoded) bitmap.recycle()
      decoded.recycle()
    }
    // Runs only after the frame is queued. If conversion or queueing throws, appendedFrameCount
    // and the audio position stay unchanged.
    afterFrameQueued(frameIndex)
  }

  /**
   * The rendered frame arrives as raw RGBA bytes ([bytesPerRow] = width*4), skipping the
   * base64 and bitmap decoding that [appendFrame] performs. Same YUV conversion either way.
   */
  fun appendFramePixels(frameIndex: Int, pixels: ByteArray, bytesPerRow: Int) {
    // The row must hold at least one RGBA pixel and the buffer at least one full row. Any trailing
    // bytes past the last full row are ignored through the integer division below.
    if (bytesPerRow <= 0 || pixels.size < bytesPerRow) {
      error(
        "Invalid rendered export pixels sessionId=$sessionId " +
          "frameIndex=$frameIndex bytes=${pixels.size} bytesPerRow=$bytesPerRow",
      )
    }
    val pixelWidth = bytesPerRow / 4
    val pixelHeight = pixels.size / bytesPerRow
    // Only an exact size match takes the direct path, since rgbaToEncoderYuv indexes the buffer
    // assuming the encoder's width and height.
    if (pixelWidth == timing.width && pixelHeight == timing.height) {
      // Hot path: straight from the RGBA buffer to encoder YUV, no Bitmap round trip.
      queueYuvFrame(
        rgbaToEncoderYuv(pixels, bytesPerRow),
        presentationTimeUs(frameIndex),
      )
    } else {
      val rendered = Bitmap.createBitmap(pixelWidth, pixelHeight, Bitmap.Config.ARGB_8888)
      try {
        // Only whole rows are copied. The RGBA byte order matches how ARGB_8888 bitmaps store
        // their pixels in memory.
        rendered.copyPixelsFromBuffer(ByteBuffer.wrap(pixels, 0, bytesPerRow * pixelHeight))
        val bitmap = Bitmap.createScaledBitmap(rendered, timing.width, timing.height, true)
        try {
          queueYuvFrame(
            bitmapToEncoderYuv(bitmap, colorFormat),
            presentationTimeUs(frameIndex),
          )
        } finally {
          if (bitmap !== rendered) bitmap.recycle()
        }
      } finally {
        rendered.recycle()
      }
    }
    afterFrameQueued(frameIndex)
  }

  /**
   * Writes any finished encoder output, then feeds audio up to the end of the newest frame. For
   * example, frame 29 at 30 fps raises the count to 30 and copies audio through 1,000,000 µs.
   */
  private fun afterFrameQueued(frameIndex: Int) {
    drainEncoder(false)
    // Taking the maximum means a repeated or out-of-order index never moves the count, or the
    // audio position, backwards.
    appendedFrameCount = maxOf(appendedFrameCount, frameIndex + 1)
    copySourceAudio(presentationTimeUs(appendedFrameCount))
  }

  /**
   * Flushes the encoder and closes everything, then returns the output file URI. Every release
   * step runs even after an earlier failure; only the first error is kept and thrown at the end.
   * Audio extractor release errors are ignored.
   */
  fun finish(): Map<String, Any?> {
    var failure: Throwable? = null
    try {
      // End of stream is stamped at the time just after the last frame. For example, 30 frames at
      // 30 fps end at 1,000,000 µs.
      queueEndOfStream(presentationTimeUs(appendedFrameCount))
      drainEncoder(true)
      // Copies the audio tail that belongs to the last frame, once the final video samples are
      // written.
      copySourceAudio(presentationTimeUs(appendedFrameCount))
    } catch (error: Throwable) {
      failure = error
    }
    runCatching {
      codec?.stop()
    }.onFailure {
      if (failure == null) failure = it
    }
    runCatching { codec?.release() }.onFailure { if (failure == null) failure = it }
    runCatching {
      muxer?.stop()
    }.onFailure {
      if (failure == null) failure = it
    }
    runCatching { muxer?.release() }.onFailure { if (failure == null) failure = it }
    runCatching { audioExtractor?.release() }
    runCatching { retriever.release() }.onFailure { if (failure == null) failure = it }
    failure?.let { throw it }
    return mapOf(
      "outputUri" to Uri.fromFile(outputFile).toString(),
      "frameCount" to appendedFrameCount,
      "duration" to trim.duration,
      "width" to timing.width,
      "height" to timing.height,
      "bitRate" to bitRate,
      "sourceBitRate" to timing.bitRate,
    )
  }

  /**
   * Releases everything and deletes the partial output, ignoring every error. Nothing is reported
   * back.
   */
  fun cancel() {
    runCatching { codec?.stop() }
    runCatching { codec?.release() }
    runCatching { muxer?.stop() }
    runCatching { muxer?.release() }
    runCatching { audioExtractor?.release() }
    runCatching { retriever.release() }
    runCatching { outputFile.delete() }
  }

  /**
   * Chooses the first track whose MIME type starts with audio/. On failure it leaves
   * audioExtractor null, so the rest of the session runs without audio.
   */
  private fun openSourceAudio() {
    try {
      val extractor = mediaExtractor(context, sourceUri)
      val track = (0 until extractor.trackCount).firstOrNull { index ->
        extractor.getTrackFormat(index)
          .getString(MediaFormat.KEY_MIME)
          ?.startsWith("audio/") == true
      }
      if (track == null) {
        extractor.release()
        return
      }
      extractor.selectTrack(track)
      // Start the audio at the trim start, in step with the video frames.
      if (trim.startUs > 0) {
        // Seeks to the previous sync sample, which can land before the trim start. copySourceAudio
        // drops those early samples.
        extractor.seekTo(trim.startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
      }
      audioExtractor = extractor
      audioFormat = extractor.getTrackFormat(track)
    } catch (error: Throwable) {
      // A source without a readable audio track must not fail the whole export.
      Log.w(LOG_TAG, "Export: could not open source audio, exporting video only", error)
    }
  }

  /**
   * Must run before muxer.start, because a muxer accepts no new tracks once started; drainEncoder
   * calls it right after adding the video track.
   */
  private fun addAudioTrack(muxer: MediaMuxer) {
    val format = audioFormat ?: return
    // Dropping the audio is better than failing the whole export when the muxer
    // rejects the source audio format.
    audioTrackIndex = try {
      muxer.addTrack(format)
    } catch (error: Throwable) {
      Log.w(LOG_TAG, "Export: muxer rejected source audio format $format, exporting video only", error)
      -1
    }
  }

  /**
   * Copies source audio samples whose time relative to the trim start is at or before
   * [untilUs] into the muxer.
   */
  private fun copySourceAudio(untilUs: Long) {
    // Does nothing until the muxer has started and an audio track was added. Samples held back
    // until then are copied on the next call.
    val extractor = audioExtractor ?: return
    val outputMuxer = muxer ?: return
    if (audioDone || !muxerStarted || audioTrackIndex < 0) return
    val buffer = audioBuffer ?: ByteBuffer.allocateDirect(audioSampleBufferSize()).also {
      audioBuffer = it
    }
    val info = MediaCodec.BufferInfo()
    try {
      while (true) {
        val sourceSampleTime = extractor.sampleTime
        if (sourceSampleTime < 0) {
          audioDone = true
          break
        }
        // Audio before the trim start is skipped; audio past untilUs waits for a later call.
        val sampleTime = sourceSampleTime - trim.startUs
        // The loop exits without advancing here, so this sample is read first on the next call.
        if (sampleTime > untilUs) break
        if (sampleTime < 0) {
          if (!extractor.advance()) {
            audioDone = true
            break
          }
          continue
        }
        buffer.clear()
        val size = extractor.readSampleData(buffer, 0)
        if (size < 0) {
          audioDone = true
          break
        }
        // Times are rebased to the trim start, in line with the video timestamps. The extractor's
        // sync flag is passed on as a key frame flag.
        info.set(
          0,
          size,
          sampleTime,
          if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
            MediaCodec.BUFFER_FLAG_KEY_FRAME
          } else {
            0
          },
        )
        outputMuxer.writeSampleData(audioTrackIndex, buffer, info)
        if (!extractor.advance()) {
          audioDone = true
          break
        }
      }
    } catch (error: Throwable) {
      // Broken audio must not kill the export; stop copying further audio and keep
      // the frames.
      audioDone = true
      Log.w(LOG_TAG, "Export: source audio copy failed; output audio may be truncated", error)
    }
  }

  /**
   * Uses the track's declared maximum input size, raised to at least 64 KiB, or 1 MiB when the
   * format gives none.
   */
  private fun audioSampleBufferSize(): Int {
    val format = audioFormat
    if (format != null && format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE)) {
      return max(format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE), 64 * 1024)
    }
    return 1024 * 1024
  }

  /** Presentation time for a 0-based trim frame index, from the source fps. */
  private fun presentationTimeUs(frameIndex: Int): Long =
    ((frameIndex.toDouble() / timing.fps) * 1_000_000.0).roundToLong()

  /**
   * Blocks until the encoder accepts the frame. Each time no input buffer is free within 10 ms, it
   * drains output so the encoder can free one. The data is copied into the codec buffer before
   * returning, so the shared YUV array can be reused for the next frame.
   */
  private fun queueYuvFrame(yuv: ByteArray, presentationTimeUs: Long) {
    val encoder = codec ?: error("Export encoder missing")
    while (true) {
      val inputIndex = encoder.dequeueInputBuffer(10_000L)
      if (inputIndex >= 0) {
        val input = encoder.getInputBuffer(inputIndex) ?: error("Missing encoder input buffer")
        if (input.capacity() < yuv.size) {
          error("Encoder input buffer too small: ${input.capacity()} < ${yuv.size}")
        }
        input.clear()
        input.put(yuv)
        encoder.queueInputBuffer(inputIndex, 0, yuv.size, presentationTimeUs, 0)
        return
      }
      drainEncoder(false)
    }
  }

  /**
   * Waits for an input buffer the same way as queueYuvFrame, then sends an empty buffer flagged
   * END_OF_STREAM.
   */
  private fun queueEndOfStream(presentationTimeUs: Long) {
    val encoder = codec ?: return
    while (true) {
      val inputIndex = encoder.dequeueInputBuffer(10_000L)
      if (inputIndex >= 0) {
        encoder.queueInputBuffer(
          inputIndex,
          0,
          0,
          presentationTimeUs,
          MediaCodec.BUFFER_FLAG_END_OF_STREAM,
        )
        return
      }
      drainEncoder(false)
    }
  }

  /**
   * Converts tightly indexed RGBA bytes to YUV 4:2:0, ignoring alpha. It uses the BT.601
   * limited-range integer formulas, so white (255,255,255) gives Y 235 and U = V = 128. Chroma is
   * taken from the top-left pixel of each 2×2 block, without averaging.
   */
  private fun rgbaToEncoderYuv(rgba: ByteArray, bytesPerRow: Int): ByteArray {
    val width = timing.width
    val height = timing.height
    val yuv = encoderYuvBuffer(width, height)
    val planeSize = width * height
    val chromaWidth = width / 2
    // Semi-planar puts U and V interleaved after the Y plane. Any other colour format gets a full
    // U plane followed by a full V plane.
    val semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
    val chromaSize = (width / 2) * (height / 2)
    var chromaUIndex = planeSize
    var yIndex = 0
    for (y in 0 until height) {
      var pixelIndex = y * bytesPerRow
      for (x in 0 until width) {
        val r = rgba[pixelIndex].toInt() and 0xFF
        val g = rgba[pixelIndex + 1].toInt() and 0xFF
        val b = rgba[pixelIndex + 2].toInt() and 0xFF
        pixelIndex += 4
        yuv[yIndex++] = clampByte(((66 * r + 129 * g + 25 * b + 128) shr 8) + 16)
        if (y.and(1) == 0 && x.and(1) == 0) {
          val u = clampByte(((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128)
          val v = clampByte(((112 * r - 94 * g - 18 * b + 128) shr 8) + 128)
          if (semiPlanar) {
            yuv[chromaUIndex++] = u
            yuv[chromaUIndex++] = v
          } else {
            val chromaIndex = (y / 2) * chromaWidth + (x / 2)
            yuv[planeSize + chromaIndex] = u
            yuv[planeSize + chromaSize + chromaIndex] = v
          }
        }
      }
    }
    return yuv
  }

  /**
   * 4:2:0 chroma needs even sides. For example, 1920×1080 needs 3,110,400 bytes: a full Y plane
   * plus two quarter-size chroma planes.
   */
  private fun encoderYuvBuffer(width: Int, height: Int): ByteArray {
    if (width % 2 != 0 || height % 2 != 0) {
      error("Android H.264 export requires even dimensions, got ${width}x$height")
    }
    val size = width * height * 3 / 2
    val cached = reusableYuv
    return if (cached != null && cached.size == size) {
      cached
    } else {
      ByteArray(size).also { reusableYuv = it }
    }
  }

  /**
   * Same conversion as rgbaToEncoderYuv. The difference is that it reads packed ARGB ints from the
   * bitmap into the reused pixel array, with red in bits 16–23 and blue in the low byte.
   */
  private fun bitmapToEncoderYuv(bitmap: Bitmap, colorFormat: Int): ByteArray {
    val width = timing.width
    val height = timing.height
    val yuv = encoderYuvBuffer(width, height)
    val planeSize = width * height
    val pixels = reusablePixels?.takeIf { it.size == width * height } ?: IntArray(width * height).also { reusablePixels = it }
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height)
    val chromaWidth = width / 2
    val semiPlanar = colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
    val chromaSize = (width / 2) * (height / 2)
    var chromaUIndex = planeSize
    var yIndex = 0
    for (y in 0 until height) {
      val rowStart = y * width
      for (x in 0 until width) {
        val pixel = pixels[rowStart + x]
        val r = (pixel shr 16) and 0xFF
        val g = (pixel shr 8) and 0xFF
        val b = pixel and 0xFF
        yuv[yIndex++] = clampByte(((66 * r + 129 * g + 25 * b + 128) shr 8) + 16)
        if (y.and(1) == 0 && x.and(1) == 0) {
          val u = clampByte(((-38 * r - 74 * g + 112 * b + 128) shr 8) + 128)
          val v = clampByte(((112 * r - 94 * g - 18 * b + 128) shr 8) + 128)
          if (semiPlanar) {
            yuv[chromaUIndex++] = u
            yuv[chromaUIndex++] = v
          } else {
            val chromaIndex = (y / 2) * chromaWidth + (x / 2)
            yuv[planeSize + chromaIndex] = u
            yuv[planeSize + chromaSize + chromaIndex] = v
          }
        }
      }
    }
    return yuv
  }

  /**
   * Moves every available encoded buffer into the muxer. Without endOfStream, it returns as soon
   * as the encoder has nothing ready. With it, it waits 10 ms per try and fails after 200 empty
   * tries in a row, about 2 s; any output resets the count.
   */
  private fun drainEncoder(endOfStream: Boolean) {
    val encoder = codec ?: return
    val outputMuxer = muxer ?: return
    val info = MediaCodec.BufferInfo()
    var eosRetries = 0
    while (true) {
      val outputIndex = encoder.dequeueOutputBuffer(info, if (endOfStream) 10_000L else 0L)
      if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
        if (!endOfStream) return
        if (++eosRetries >= 200) {
          error("Android export encoder timed out waiting for END_OF_STREAM flag (200 retries)")
        }
        continue
      }
      if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
        // The muxer can take the video format only once, since tracks cannot be added after it
        // starts.
        if (muxerStarted) error("Encoder format changed twice")
        trackIndex = outputMuxer.addTrack(encoder.outputFormat)
        addAudioTrack(outputMuxer)
        outputMuxer.start()
        muxerStarted = true
        eosRetries = 0
        continue
      }
      if (outputIndex >= 0) {
        val encoded = encoder.getOutputBuffer(outputIndex)
        if (encoded != null && info.size > 0) {
          // Data arriving before the format change has no track to go to, so it raises an error
          // instead of being written.
          if (!muxerStarted) error("Muxer has not started")
          encoded.position(info.offset)
          encoded.limit(info.offset + info.size)
          outputMuxer.writeSampleData(trackIndex, encoded, info)
        }
        encoder.releaseOutputBuffer(outputIndex, false)
        // The END_OF_STREAM buffer ends the drain, and only after it has been written and
        // released.
        if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) return
        eosRetries = 0
      }
    }
  }
}
