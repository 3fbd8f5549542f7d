/*
 * Decodes a video file's first video track with MediaCodec into an ImageReader surface, paces
 * frames against a wall clock, and hands each shown frame to the caller as a bitmap-backed preview
 * frame. decodeFrom runs everything on the calling thread. It feeds extractor samples to the
 * codec, drains output, decides per frame whether to skip, drop or show it, waits until the
 * frame's time, renders it to the reader, then waits on the decoder fence before building the
 * frame. stop() only sets a volatile flag that the loop and every wait helper read. The
 * fence-timeout counter is shared by all frames and all calls on one instance.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.graphics.ImageFormat
import android.hardware.HardwareBuffer
import android.media.Image
import android.media.ImageReader
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Build
import android.os.SystemClock
import android.util.Log
import java.time.Duration
import kotlin.math.roundToLong

internal class ArflowAndroidSurfaceImageReaderPreviewSource(
    private val context: Context,
    private val sourceUri: String,
    private val timing: ArflowTiming,
) : ArflowAndroidPreviewSource {
    /**
     * Read on every loop check and inside each wait, so a stop() from another thread ends decoding
     * within one wait step; it is never reset, so later decodeFrom calls on the same instance do
     * setup and then skip the loop.
     */
    @Volatile
    private var stopped = false
    /**
     * Counts fence waits that timed out back to back; any signalled fence resets it, and it
     * persists across decodeFrom calls.
     */
    private var consecutiveFenceTimeouts = 0

    override val logName: String = "MediaCodec surface ImageReader"

    /**
     * Codec, reader and extractor are not touched here; decodeFrom's finally block releases them
     * once the loop notices the flag.
     */
    override fun stop() {
        stopped = true
    }

    override fun decodeFrom(
        startTimestampSeconds: Double,
        shouldContinue: () -> Boolean,
        onClockStart: () -> Unit,
        emit: (ArflowAndroidCodecPreviewFrame) -> Unit,
    ) {
        if (Build.VERSION.SDK_INT < 33) {
            // The surface path needs API 33's SyncFence for per-frame decoder fences.
            throw IllegalStateException("MediaCodec surface preview requires API 33+ (decoder fence)")
        }
        // Created before the try, so a failure here leaves nothing to release, while any later
        // failure still reaches the finally block that releases it.
        val extractor = mediaExtractor(context, sourceUri)
        var codec: MediaCodec? = null
        var imageReader: ImageReader? = null
        // Tighter for latency; droppedLateFrames is the stutter governor.
        val outputTimeoutUs = 10_000L

        try {
            val videoTrackIndex = selectVideoTrack(extractor)
            if (videoTrackIndex < 0) {
                throw IllegalStateException("Video track not found")
            }
            extractor.selectTrack(videoTrackIndex)
            val inputFormat = extractor.getTrackFormat(videoTrackIndex)
            val mime = inputFormat.getString(MediaFormat.KEY_MIME)
                ?: throw IllegalStateException("Video track MIME missing")

            // For example, 1.5 s gives 1_500_000 us, and negative starts clamp to 0; seeking to
            // the previous sync frame means frames before the start are decoded too, and
            // shouldRender filters them out.
            val startUs = (startTimestampSeconds * 1_000_000.0).roundToLong().coerceAtLeast(0L)
            if (startUs > 0L) {
                extractor.seekTo(startUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)
            }

            // CPU-readable YUV_420_888 images, so acquired Images expose per-plane reads.
            imageReader = ImageReader.newInstance(
                timing.encodedWidth,
                timing.encodedHeight,
                ImageFormat.YUV_420_888,
                4,
                HardwareBuffer.USAGE_CPU_READ_OFTEN,
            )

            codec = MediaCodec.createDecoderByType(mime)
            // Output goes to the reader's surface rather than to byte buffers, so a frame reaches
            // the reader only when releaseOutputBuffer is called with render set to true.
            codec.configure(inputFormat, imageReader.surface, null, 0)
            codec.start()

            // Starts from the track format, and is recomputed from the codec's output format,
            // given the current value, whenever that format changes.
            var colorSpace = ArflowYuvColor.from(inputFormat, null, timing.encodedWidth, timing.encodedHeight)
            // At 30 fps, 1000 / 30 = 33.33 rounds to 33 ms; the floor of 1 ms covers very high
            // rates.
            val frameIntervalMs = maxOf(1L, (1000.0 / timing.fps).roundToLong())
            val bufferInfo = MediaCodec.BufferInfo()
            // Taken just before onClockStart, so frame offsets are measured from the same moment
            // the caller anchors its clock.
            val timelineStartMs = SystemClock.elapsedRealtime()
            var emittedFrames = 0
            var droppedLateFrames = 0
            var missedFrames = 0
            var inputEnded = false
            var outputEnded = false

            // Anchor the caller's clock right before the decode loop, after all
            // one-time setup.
            onClockStart()

            while (
                !stopped &&
                shouldContinue() &&
                !outputEnded
            ) {
                // At most one sample is queued per pass, waiting up to 10 ms for a free input
                // buffer; once end of stream is queued, passes only drain output.
                if (!inputEnded) {
                    val inputIndex = codec.dequeueInputBuffer(10_000L)

                    if (inputIndex >= 0) {
                        val inputBuffer = codec.getInputBuffer(inputIndex)
                        val sampleTimeUs = extractor.sampleTime

                        // A negative sample time means the extractor has no samples left, so an
                        // empty buffer carrying the end-of-stream flag is queued.
                        if (sampleTimeUs < 0L) {
                            codec.queueInputBuffer(
                                inputIndex,
                                0,
                                0,
                                0,
                                MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                            )
                            inputEnded = true
                        } else {
                            // A missing input buffer yields -1 and is treated like a failed read,
                            // which also ends input.
                            val sampleSize = inputBuffer?.let { extractor.readSampleData(it, 0) } ?: -1

                            if (sampleSize < 0) {
                                codec.queueInputBuffer(
                                    inputIndex,
                                    0,
                                    0,
                                    0,
                                    MediaCodec.BUFFER_FLAG_END_OF_STREAM,
                                )
                                inputEnded = true
                            } else {
                                codec.queueInputBuffer(inputIndex, 0, sampleSize, sampleTimeUs, 0)
                                // Advanced only after queuing, so each sample is read exactly
                                // once.
                                extractor.advance()
                            }
                        }
                    }
                }

                // Together with the 10 ms input wait, this bounds each pass, so stop and
                // shouldContinue are rechecked often even when the codec is idle.
                when (val outputIndex = codec.dequeueOutputBuffer(bufferInfo, outputTimeoutUs)) {
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        colorSpace = ArflowYuvColor.from(
                            codec.outputFormat,
                            colorSpace,
                            timing.encodedWidth,
                            timing.encodedHeight,
                        )
                    }
                    MediaCodec.INFO_TRY_AGAIN_LATER,
                    MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED -> Unit
                    else -> if (outputIndex >= 0) {
                        // A buffer with the end-of-stream flag may still hold a frame, so it is
                        // handled in full before the loop ends.
                        val endOfStream = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0
                        val isCodecConfig = (bufferInfo.flags and MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0
                        val sampleTimeUs = bufferInfo.presentationTimeUs
                        // Frames up to 50ms before the start offset still render.
                        val shouldRender = !isCodecConfig && sampleTimeUs >= (startUs - 50_000)
                        // With start 1_500_000 us, a frame at 1_400_000 us is below 1_450_000 and
                        // is released without rendering or counting as dropped.
                        val shouldDropLateFrame = shouldRender &&
                            shouldDropLateFrame(
                                sampleTimeUs,
                                startUs,
                                timelineStartMs,
                                frameIntervalMs,
                                emittedFrames,
                            )

                        if (shouldDropLateFrame) {
                            droppedLateFrames += 1
                        }

                        // The wait comes before the release, so the frame reaches the reader at
                        // its scheduled offset rather than early.
                        if (shouldRender && !shouldDropLateFrame) {
                            waitForPresentation(
                                sampleTimeUs,
                                startUs,
                                timelineStartMs,
                                shouldContinue,
                            )
                        }

                        // Rechecked because the presentation wait may have ended due to a stop or
                        // cancel; in that case the buffer is released unrendered.
                        val renderFrame = shouldRender &&
                            !shouldDropLateFrame &&
                            !stopped &&
                            shouldContinue()
                        // Every output buffer goes back to the codec here, shown or not; skipping
                        // this would starve the decoder of output buffers.
                        codec.releaseOutputBuffer(outputIndex, renderFrame)

                        if (renderFrame) {
                            // acquireLatestImage closes any older queued images, so only the
                            // newest rendered frame is read.
                            val image = acquireRenderedImage(imageReader, shouldContinue)
                            if (image == null) {
                                // No image arrived within the wait; count it as missed.
                                missedFrames += 1
                            } else {
                                // use closes the image on every path, including when emit throws,
                                // returning its slot to the reader.
                                image.use { decodedImage ->
                                    // Only emit once the decoder's fence has signalled;
                                    // a frame still unsignalled after 100ms is dropped.
                                    if (awaitDecoderFence(decodedImage)) {
                                        emit(
                                            frameFromDecodedImage(
                                                decodedImage,
                                                sampleTimeUs,
                                                colorSpace,
                                            ),
                                        )
                                        emittedFrames += 1
                                    } else {
                                        missedFrames += 1
                                    }
                                }
                            }
                        }

                        if (endOfStream) {
                            outputEnded = true
                        }
                    }
                }
            }

            // Reached only when the loop ends normally; an exception skips these summaries.
            if (droppedLateFrames > 0) {
                Log.i("ArflowPreview", "Android surface preview dropped $droppedLateFrames late decoded frames")
            }
            if (missedFrames > 0) {
                Log.i("ArflowPreview", "Android surface preview missed $missedFrames rendered ImageReader frames")
            }
        } finally {
            // Each step is wrapped separately, so one failing call does not stop the rest; the
            // codec stops before the reader it writes into is closed.
            runCatching { codec?.stop() }
            runCatching { codec?.release() }
            runCatching { imageReader?.close() }
            runCatching { extractor.release() }
        }
    }

    /**
     * A frame is late once the clock has run more than one frame interval past
     * its presentation offset. Nothing is dropped before the first emit.
     */
    private fun shouldDropLateFrame(
        presentationUs: Long,
        startUs: Long,
        startedAtMs: Long,
        frameIntervalMs: Long,
        emittedFrames: Int,
    ): Boolean {
        if (emittedFrames == 0) {
            return false
        }
        // Example: a frame at 2_000_000 us with start 1_500_000 us targets 500 ms; at 540 ms
        // elapsed with a 33 ms interval, 40 > 33, so it drops. Frames before the start clamp to 0.
        val targetOffsetMs = maxOf(0L, (presentationUs - startUs) / 1000L)
        return SystemClock.elapsedRealtime() - startedAtMs - targetOffsetMs > frameIntervalMs
    }

    /**
     * Sleeps in steps of at most 8ms until the frame's presentation offset is
     * reached, or until stopped or cancelled.
     */
    private fun waitForPresentation(
        presentationUs: Long,
        startUs: Long,
        startedAtMs: Long,
        shouldContinue: () -> Boolean,
    ) {
        // Uses the same offset formula as shouldDropLateFrame, so the wait and the drop decision
        // agree on each frame's target.
        val targetOffsetMs = maxOf(0L, (presentationUs - startUs) / 1000L)
        while (!stopped && shouldContinue()) {
            val remainingMs = targetOffsetMs - (SystemClock.elapsedRealtime() - startedAtMs)
            if (remainingMs <= 0L) {
                break
            }
            // The 8 ms cap keeps stop and cancel responsive during long waits.
            Thread.sleep(minOf(remainingMs, 8L))
        }
    }

    /**
     * Waits up to 100ms for the decoder's fence on the image. A missed fence
     * drops the frame; after 10 misses in a row this throws instead.
     */
    private fun awaitDecoderFence(image: Image): Boolean {
        if (Build.VERSION.SDK_INT < 33) {
            throw IllegalStateException("Decoder fence requires API 33+")
        }
        // An invalid fence counts as already signalled; use closes the fence after the wait.
        val signaled = image.fence.use { fence ->
            !fence.isValid || fence.await(Duration.ofMillis(FENCE_WAIT_MS))
        }
        if (signaled) {
            consecutiveFenceTimeouts = 0
            return true
        }
        consecutiveFenceTimeouts += 1
        // The exception leaves decodeFrom through its finally block, which releases the codec and
        // reader.
        if (consecutiveFenceTimeouts >= MAX_FENCE_TIMEOUTS) {
            throw IllegalStateException(
                "Decoder fence did not signal for $consecutiveFenceTimeouts frames in a row",
            )
        }
        Log.w("ArflowPreview", "Decoder fence did not signal within 100ms; dropping frame")
        return false
    }

    /**
     * Polls the reader for its newest image for up to 50ms. Returns null once
     * stopped, cancelled or past the deadline.
     */
    private fun acquireRenderedImage(
        imageReader: ImageReader,
        shouldContinue: () -> Boolean,
    ): Image? {
        val deadlineMs = SystemClock.elapsedRealtime() + 50L
        // Polls about once per millisecond; the 50 ms budget starts after the buffer was released
        // for rendering.
        while (!stopped && shouldContinue() && SystemClock.elapsedRealtime() <= deadlineMs) {
            val image = try {
                imageReader.acquireLatestImage()
            } catch (error: IllegalStateException) {
                Log.w("ArflowPreview", "ImageReader queue exhausted during surface preview", error)
                null
            }
            if (image != null) return image
            Thread.sleep(1)
        }
        return null
    }

    private fun frameFromDecodedImage(
        image: Image,
        presentationUs: Long,
        colorSpace: ArflowYuvColor,
    ): ArflowAndroidCodecPreviewFrame {
        // The total time covers bitmap building, display scaling and retention, each of which is
        // also timed on its own.
        val startedAtNanos = SystemClock.elapsedRealtimeNanos()
        val bitmapStartedAtNanos = SystemClock.elapsedRealtimeNanos()
        val bitmap = bitmapFromSurfaceImage(
            image,
            colorSpace,
            frameRotationFor(
                image.cropRect.width(),
                image.cropRect.height(),
                timing,
            ),
            PREVIEW_MAX_DIMENSION,
        )
        val bitmapBuildDurationMs = elapsedMs(bitmapStartedAtNanos)
        val displayScalingStartedAtNanos = SystemClock.elapsedRealtimeNanos()
        val displayBitmap = scalePreviewBitmapToDisplay(bitmap, timing)
        val displayScalingDurationMs = elapsedMs(displayScalingStartedAtNanos)
        val retentionStartedAtNanos = SystemClock.elapsedRealtimeNanos()
        val nativeBufferPointer = retainedNativeBufferPointer(displayBitmap)
        val retentionDurationMs = elapsedMs(retentionStartedAtNanos)

        return ArflowAndroidCodecPreviewFrame(
            presentationUs / 1_000_000.0,
            displayBitmap.width,
            displayBitmap.height,
            displayBitmap,
            nativeBufferPointer,
            elapsedMs(startedAtNanos),
            bitmapBuildDurationMs,
            displayScalingDurationMs,
            retentionDurationMs,
        )
    }
}
