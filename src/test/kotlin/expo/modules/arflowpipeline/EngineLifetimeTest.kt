/*
 * Follows preview engines and export sessions over their lifetime. It watches three things: the
 * profiler's memory snapshot, the handle store's retained-frame count and the engine's named
 * thread. A 10-frame, 10 fps clip is registered before each test. Starting a preview must raise
 * the active engine count and the number of retained frames. Stopping the preview, or destroying
 * the module, must bring both back down and stop all further frame events.
 */
package expo.modules.arflowpipeline

import android.graphics.Color
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.os.Looper
import java.io.File
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class EngineLifetimeTest {
  private val app = RuntimeEnvironment.getApplication()
  private val path = File(app.cacheDir, "clip.mp4").path
  private val host = ModuleHost()

  @Before
  fun setUp() {
    // Frame k holds a 16-pixel red square at (4k, 8), so the square moves 4 pixels per frame
    // inside the 64×48 picture.
    TestVideo.register(path, 10.0, (0 until 10).map { TestVideo.square(64, 48, it * 4, 8, 16, Color.RED) })
  }

  /** Moves Robolectric's clock on, so the engine's delayed ticks run. */
  private fun play(ms: Long): Boolean {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    // idleFor runs only the main looper; the short sleep gives the engine's own thread time to act
    // on work that just became due.
    Thread.sleep(20)
    // Always true, so play can be chained with && inside a pumpUntil condition.
    return true
  }

  private fun snapshot() = host.call("profilerMemorySnapshotAsync") as Map<*, *>

  @Test
  fun memorySnapshotCountsFramesAndEngines() {
    val before = snapshot()
    listOf("footprintBytes", "residentBytes", "nativeHeapBytes", "availMemBytes").forEach { assertTrue(it, before[it] is Double) }
    // No engine may be running before the first preview starts.
    assertEquals(0, before["activeEngineCount"])

    val previewId = (host.call("startPreviewAsync", path, null) as Map<*, *>)["previewId"]
    host.pumpUntil { host.events("onPreviewFrame").isNotEmpty() }
    val during = snapshot()
    assertEquals(1, during["activeEngineCount"])
    // Frames sent by a running preview stay retained in the handle store until they are released.
    assertTrue(during["retainedFrameCount"] as Int > before["retainedFrameCount"] as Int)

    host.call("stopPreview", previewId)
    // One second of main-looper time lets the delayed release of the stopped session's frames run.
    // PreviewJobsTest shows that release fires at 1000 ms and not at 999.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    val after = snapshot()
    assertEquals(0, after["activeEngineCount"])
    // The count is back to where it started, so every frame the preview retained has been
    // released.
    assertEquals(before["retainedFrameCount"], after["retainedFrameCount"])
  }

  @Test
  fun destroyStopsEnginesCancelsExportsAndReleasesFrames() {
    // The device's AVC encoder, as the export session looks it up.
    ShadowMediaCodecList.reset()
    // The capabilities match the clip's 64×48 size and offer semi-planar YUV, so beginning the
    // export finds an encoder.
    val avc = CodecCapabilitiesBuilder.newBuilder().setMediaFormat(MediaFormat.createVideoFormat("video/avc", 64, 48))
      .setIsEncoder(true).setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420SemiPlanar)).build()
    ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("avc.encoder").setIsEncoder(true).setCapabilities(avc).build())
    val previewId = (host.call("startPreviewAsync", path, null) as Map<*, *>)["previewId"]
    // Advances the clock 100 ms at a time until at least three frames have arrived, so the engine
    // is mid-playback when the module is destroyed.
    host.pumpUntil { play(100) && host.events("onPreviewFrame").size >= 3 }
    val export = host.call("beginRenderedExportAsync", path, null) as Map<*, *>
    // The output file is created in the cache directory, named from the session id, as soon as the
    // session begins.
    val output = File(app.cacheDir, "arflow-${export["sessionId"]}.mp4")
    assertTrue(output.exists())

    // No looper is pumped between destroy and the three checks that follow, so destroy itself must
    // release the frames, drop the engines and delete the output.
    host.destroy()
    assertEquals(0, ArflowAndroidHandleStore.retainedFrameCount())
    assertTrue(host.module.previewEngines.isEmpty())
    assertFalse(output.exists())
    // Waits until the thread named after the preview id has ended.
    host.pumpUntil { Thread.getAllStackTraces().keys.none { it.name == "arflow-preview-$previewId" } }
    val frames = host.events("onPreviewFrame").size
    // Half a second more of clock must bring no new frame events.
    play(500)
    assertEquals(frames, host.events("onPreviewFrame").size)
  }
}
