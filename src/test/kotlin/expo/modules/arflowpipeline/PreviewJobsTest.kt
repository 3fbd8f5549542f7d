/*
 * Drives a preview engine through its public calls and checks the frame events it emits. The calls
 * are start, pause, seek, mute, stop, frame release, live detection and whole-clip detection. Each
 * test registers a 4-frame clip, starts a preview and then steps the engine's looper with tick, so
 * frame indices advance by one per 100 ms step. The engines are destroyed after each test. The
 * detection checks share one colour spec and the square's known bounds.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Looper
import android.util.Base64
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * The preview engine's codec sources find no track here, so it falls back to the retriever and
 * ticks on its own HandlerThread against Robolectric's clock; [tick] advances that clock and runs
 * the engine's looper. The source: 4 frames at 10 fps, frame k a green square at (squareX(k), 16).
 */
@RunWith(RobolectricTestRunner::class)
class PreviewJobsTest {
  private val host = ModuleHost()
  private val uri = "file:///sdcard/square.mp4"
  private val size = 12
  /**
   * The square's x positions are 4, 18, 32 and 46 for k = 0..3, so every 12-pixel square stays
   * inside the 64-pixel width (46 + 12 = 58).
   */
  private fun squareX(k: Int) = 4 + 14 * k
  /**
   * The tests expect this colour spec to find the green square and nothing in the black
   * background.
   */
  private val colorSpec = mapOf("detectionMode" to "color", "colorRange" to mapOf("hueMin" to 60, "hueMax" to 100))

  @After
  fun stopEngines() = host.destroy()

  /**
   * The defaults give an upright 64×48 clip; other sizes and a rotation exercise the engine's
   * scaling and turning of frames.
   */
  private fun register(width: Int = 64, height: Int = 48, rotation: Int = 0) =
    TestVideo.register("/sdcard/square.mp4", 10.0, (0 until 4).map { TestVideo.square(width, height, squareX(it), 16, size, Color.GREEN) }, rotation)

  @Suppress("UNCHECKED_CAST")
  private fun start(options: Map<String, Any?>? = null): String {
    val payload = host.call("startPreviewAsync", uri, options) as Map<String, Any?>
    val id = payload["previewId"] as String
    // tick(0) runs only what is already due on the engine thread, so frame 0 has been sent before
    // start returns.
    tick(0)
    return id
  }

  /**
   * Finds the engine's looper by its thread name; first() throws if no such thread exists.
   */
  private fun looper(id: String) = ShadowLooper.getAllLoopers().first { it.thread.name == "arflow-preview-$id" }

  /** Advances the clock by [frames] periods of 100 ms, one at a time, running the engine's due ticks. */
  private fun tick(frames: Int, id: String = host.events("onPreviewReady").last()["previewId"] as String) {
    // idle runs ticks that are already due; each idleFor then moves the clock one 100 ms period,
    // which is one frame at 10 fps.
    shadowOf(looper(id)).idle()
    repeat(frames) { shadowOf(looper(id)).idleFor(Duration.ofMillis(100)) }
  }

  private fun frames() = host.events("onPreviewFrame")
  private fun indices() = frames().map { it["frameIndex"] }

  private fun image(event: Map<String, Any?>): Bitmap =
    Base64.decode(event["imageBase64"] as String, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

  private fun isGreen(pixel: Int) = Color.green(pixel) > 200 && Color.red(pixel) < 50 && Color.blue(pixel) < 50
  private fun isBlack(pixel: Int) = Color.green(pixel) < 50 && Color.red(pixel) < 50 && Color.blue(pixel) < 50

  @Test
  fun startPreviewFallsBackToTheRetrieverAndPlaysTheSourceFrames() {
    register()
    @Suppress("UNCHECKED_CAST")
    val payload = host.call("startPreviewAsync", uri, null) as Map<String, Any?>
    // The preview id and the session id are the same string.
    val id = payload["sessionId"] as String
    assertEquals(id, payload["previewId"])
    // The duration is 4 frames / 10 fps = 0.4 s.
    assertEquals(listOf(0.4, 64, 48, 10.0), listOf(payload["duration"], payload["width"], payload["height"], payload["fps"]))
    assertEquals(listOf(mapOf("previewId" to id)), host.events("onPreviewReady"))
    tick(4)
    val errors = host.events("onPreviewError")
    // Two fallbacks are reported, in this order and ending on the retriever, each tagged with the
    // session id.
    assertEquals(listOf("byteBuffer", "retriever"), errors.map { it["fallback"] })
    assertTrue(errors.all { it["sessionId"] == id })

    // Real-time pacing: one frame per period, and looping starts over at frame 0.
    assertEquals(listOf(0, 1, 2, 3, 0), indices())
    // Frame k has timestamp k / 10, e.g. 0.2 for frame 2. The pixel checks sample inside the
    // square at (x + 6, 22), just left of it, and above it.
    frames().take(4).forEachIndexed { k, event ->
      assertEquals(id, event["sessionId"])
      assertEquals(k / 10.0, event["timestamp"])
      assertEquals("frame", (event["frame"] as Map<*, *>)["kind"])
      // No native buffer exists on this path, so the pointer is the string "0".
      assertEquals("0", event["nativeBufferPointer"])
      assertEquals(false, event["detectionsIncluded"])
      val image = image(event)
      assertEquals(64 to 48, image.width to image.height)
      assertTrue(isGreen(image.getPixel(squareX(k) + 6, 22)))
      assertTrue(isBlack(image.getPixel(squareX(k) - 2, 22)))
      assertTrue(isBlack(image.getPixel(squareX(k) + 6, 10)))
    }
  }

  @Test
  fun pausingStopsFramesAndResumingContinuesWhereItPaused() {
    register()
    val id = start()
    tick(1)
    host.call("setPreviewPaused", id, true)
    // Paused after frame 1, so ten more periods add nothing.
    tick(10)
    assertEquals(listOf(0, 1), indices())
    host.call("setPreviewPaused", id, false)
    tick(1)
    // Resuming sends the paused frame 1 again, and one period later frame 2.
    assertEquals(listOf(0, 1, 1, 2), indices())
    // A seek made while paused is where playback resumes.
    host.call("setPreviewPaused", id, true)
    host.call("seekPreview", id, 0.0)
    tick(3)
    // The seek and the resume together add frames 0 and 1, so playback goes on from the seek
    // target rather than from frame 3.
    host.call("setPreviewPaused", id, false)
    tick(1)
    assertEquals(listOf(0, 1, 1, 2, 0, 1), indices())
  }

  @Test
  fun seekEmitsTheFrameAtTheGivenTimeAndPlaysOnFromThere() {
    register()
    val id = start()
    host.call("seekPreview", id, 0.2)
    tick(1)
    // Seeking to 0.2 s sends frame 2 at once, and the next period plays frame 3.
    assertEquals(listOf(0, 2, 3), indices())
    assertEquals(0.2, frames()[1]["timestamp"])
    assertTrue(isGreen(image(frames()[1]).getPixel(squareX(2) + 6, 22)))
    // A negative time seeks to the start.
    host.call("seekPreview", id, -1.0)
    // tick(0) runs the seek's frame without moving the clock.
    tick(0)
    assertEquals(0, indices().last())
  }

  @Test
  fun mutingWithoutAudioChangesNothing() {
    register()
    val id = start()
    host.call("setPreviewMuted", id, true)
    // An unknown id is ignored, with no error.
    host.call("setPreviewMuted", "unknown", false)
    tick(2)
    // Three frames in order show that muting did not disturb the pacing.
    assertEquals(listOf(0, 1, 2), indices())
  }

  @Test
  fun stopEndsFramesIgnoresRepeatsAndReleasesTheSessionFramesASecondLater() {
    register()
    val id = start()
    tick(1, id)
    host.call("stopPreview", id)
    host.call("stopPreview", id)
    // Repeated stops and an unknown id are ignored.
    host.call("stopPreview", "unknown")
    // Frames 0 and 1 stay retained for the session after the stop. Their release runs on the main
    // looper 1000 ms later: not at 999 ms, but at 1000 ms.
    assertEquals(2, ArflowAndroidHandleStore.retainedFrameCount(id))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999))
    assertEquals(2, ArflowAndroidHandleStore.retainedFrameCount(id))
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1))
    assertEquals(0, ArflowAndroidHandleStore.retainedFrameCount(id))
    assertEquals(listOf(0, 1), indices())
    // Calls on the stopped id are no-ops.
    host.call("setPreviewPaused", id, true)
    host.call("seekPreview", id, 0.1)
    // Still only the two frames sent before the stop.
    assertEquals(2, frames().size)
  }

  @Test
  fun releasePreviewFrameDropsTheHandle() {
    register()
    val id = start()
    tick(1)
    @Suppress("UNCHECKED_CAST")
    val handle = frames()[0]["frame"] as Map<String, Any>
    val before = ArflowAndroidHandleStore.retainedFrameCount()
    host.call("releasePreviewFrame", handle)
    // The second release of the same handle is ignored, so the count drops by one only.
    host.call("releasePreviewFrame", handle)
    assertEquals(before - 1, ArflowAndroidHandleStore.retainedFrameCount())
    assertNull(ArflowAndroidHandleStore.frame(handle))
    // The session still holds its other frame, index 1.
    assertEquals(1, ArflowAndroidHandleStore.retainedFrameCount(id))
  }

  @Test
  fun liveDetectionFindsTheSquareInEachFrameUntilTheSpecIsCleared() {
    register()
    val id = start()
    // The spec applies from the next frame on, so frame 0, sent before it, is skipped in the check
    // below.
    host.call("setPreviewDetectionSpec", id, colorSpec)
    tick(2)
    frames().drop(1).forEach { event ->
      val k = event["frameIndex"] as Int
      assertEquals(true, event["detectionsIncluded"])
      // Detection coordinates refer to the 64×48 source.
      assertEquals(64 to 48, event["detectionSourceWidth"] to event["detectionSourceHeight"])
      assertSquare(k, event["detections"] as List<*>)
    }
    host.call("setPreviewDetectionSpec", id, null)
    tick(1)
    // Clearing the spec with null turns detection off from the next frame and leaves the
    // detections key out.
    assertEquals(false, frames().last()["detectionsIncluded"])
    assertNull(frames().last()["detections"])
  }

  @Test
  fun detectAllFramesGivesOneResultPerSourceFrame() {
    register()
    val id = start()
    @Suppress("UNCHECKED_CAST")
    val results = host.call("detectAllFramesAsync", id, colorSpec) as List<Map<String, Any?>>
    assertEquals(listOf(0, 1, 2, 3), results.map { it["frameIndex"] })
    results.forEachIndexed { k, result ->
      assertEquals(k / 10.0, result["timestamp"])
      assertEquals(64 to 48, result["sourceWidth"] to result["sourceHeight"])
      assertSquare(k, result["detections"] as List<*>)
    }
    // An unknown preview id gives an empty list rather than an error.
    assertEquals(emptyList<Any>(), host.call("detectAllFramesAsync", "unknown", colorSpec))
  }

  private fun assertSquare(k: Int, detections: List<*>) {
    // single() requires exactly one detection: the square, with nothing found in the black
    // background.
    val detection = detections.single() as Map<*, *>
    val x = squareX(k).toDouble()
    // The bounding box is exact in source pixels. The centre may be off by up to 0.6 pixel from
    // the box centre; for frame 0 the box centre is x = 4 + 6 = 10.
    assertEquals(mapOf("x" to x, "y" to 16.0, "w" to size.toDouble(), "h" to size.toDouble()), detection["bbox"])
    val center = detection["center"] as Map<*, *>
    assertEquals(x + size / 2.0, center["x"] as Double, 0.6)
    assertEquals(16 + size / 2.0, center["y"] as Double, 0.6)
  }

  @Test
  fun withoutLoopingPlaybackDoesNotStartOver() {
    // Past the end the engine asks for the frame at the duration, which the retriever shadow
    // (exact times only) doesn't hold, so nothing more comes here.
    register()
    start(mapOf("looping" to false))
    tick(6)
    assertEquals(listOf(0, 1, 2, 3), indices().take(4))
    // After the last frame, playback never comes back to frame 0.
    assertFalse(indices().drop(4).contains(0))
  }

  @Test
  fun framesComeUprightAtTheEvenDisplaySize() {
    // An odd-sized source is scaled to its even display size, keeping its picture.
    register(65, 49)
    start()
    val image = image(frames()[0])
    assertEquals(64 to 48, image.width to image.height)
    assertTrue(isGreen(image.getPixel(squareX(0) + 6, 22)))
    // A source turned 90° comes upright with width and height swapped. Robolectric's default
    // (legacy) graphics mode carries no pixels through a rotating Matrix, so only the size is checked.
    register(rotation = 90)
    // start targets the newest preview; the earlier engines keep running until stopEngines
    // destroys them.
    start()
    // A rotation of 90 swaps the sides, so the 64×48 frames come out as 48×64.
    assertEquals(48 to 64, image(frames().last()).let { it.width to it.height })
    // A retriever that turns the frames itself gives them upright: at an odd size they are only
    // scaled to the even display size, not turned again.
    TestVideo.register("/sdcard/square.mp4", 10.0, List(4) { TestVideo.square(49, 65, 4, 16, size, Color.GREEN) }, 90)
    val source = DataSource.toDataSource("/sdcard/square.mp4")
    // The metadata gives the unrotated 65×49 size while the stored frames are already 49×65. The
    // engine must therefore only scale them to 48×64.
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "65")
    ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "49")
    start()
    val upright = image(frames().last())
    assertEquals(48 to 64, upright.width to upright.height)
    // The square spans x 4 to 16 and stays near x 10 after 49 pixels are scaled to 48.
    assertTrue(isGreen(upright.getPixel(10, 22)))
  }

  @Test
  fun aSourceWithoutFrameRateRejectsAndRegistersNothing() {
    // missing.mp4 is never registered, so the engine cannot read a frame rate for it.
    val error = runCatching { host.call("startPreviewAsync", "file:///sdcard/missing.mp4", null) }.exceptionOrNull()
    assertEquals("Could not determine the video's frame rate", error?.message)
    assertTrue(host.module.previewEngines.isEmpty())
    // A failed start sends no event at all: neither onPreviewReady nor an error event.
    assertTrue(host.events.isEmpty())
  }
}
