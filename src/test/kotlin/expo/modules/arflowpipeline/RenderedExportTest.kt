/*
 * Exercises the rendered-export session. Beginning a session reads the source and sets up an AVC
 * encoder. Source frames are then fetched for drawing, and rendered frames are appended either as
 * base64 images or as raw RGBA pixels. Finishing writes the encoded file. The shadow encoder
 * copies each input buffer to its output unchanged, so the output file is the raw YUV of every
 * appended frame in order, and the tests compare it byte for byte. Finish and cancel remove a
 * session, after which calls on its id reject, and the host is destroyed after each test.
 */
package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaCrypto
import android.media.MediaFormat
import android.net.Uri
import android.provider.MediaStore
import android.util.Base64
import android.view.Surface
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.MediaCodecInfoBuilder.CodecCapabilitiesBuilder
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList

@RunWith(RobolectricTestRunner::class)
class RenderedExportTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ModuleHost()
  private val source = File(app.cacheDir, "source.mp4").path
  private val lime = Color.rgb(128, 255, 0)

  @Before
  fun registerSourceAndEncoder() {
    // 10 frames at 10 fps; frame k is grey 20k with a lime square at (8, 8).
    TestVideo.register(source, 10.0, List(10) { TestVideo.square(64, 48, 8, 8, 16, lime, Color.rgb(20 * it, 20 * it, 20 * it)) })
    // One 64×48 YUV 4:2:0 frame is 3072 luma bytes plus 1536 chroma bytes, 4608 in all.
    val size = 64 * 48 * 3 / 2
    // The codec copies its input to its output, so the written file holds the raw frames.
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(size, size) { input, output -> output.put(input) })
    // The listed encoder offers both flexible and semi-planar formats; the first test expects
    // semi-planar output from this pair.
    ShadowMediaCodecList.addCodec(codec(CodecCapabilities.COLOR_FormatYUV420Flexible, CodecCapabilities.COLOR_FormatYUV420SemiPlanar))
  }

  private fun codec(vararg colorFormats: Int) = MediaCodecInfoBuilder.newBuilder().setName("test.avc.encoder").setIsEncoder(true)
    .setCapabilities(
      CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true).setColorFormats(colorFormats)
        .setMediaFormat(MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 64, 48)).build(),
    ).build()

  @After
  fun tearDown() = host.destroy()

  private fun begin(options: Map<String, Any?>? = null) = host.call("beginRenderedExportAsync", source, options) as Map<*, *>

  private fun decode(base64: Any?): Bitmap = Base64.decode(base64 as String, Base64.DEFAULT).let { BitmapFactory.decodeByteArray(it, 0, it.size) }

  /**
   * Builds a solid image in a compressed format for the base64 append path. Its size may differ
   * from the session's 64×48.
   */
  private fun encoded(color: Int, width: Int, height: Int, format: Bitmap.CompressFormat): String {
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
    val out = ByteArrayOutputStream().also { bitmap.compress(format, 100, it) }
    return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
  }

  /**
   * Four bytes per pixel in R, G, B, A order, with alpha -1 (0xFF).
   */
  private fun rgba(r: Int, g: Int, b: Int, width: Int, height: Int) =
    ByteArray(width * height * 4) { byteArrayOf(r.toByte(), g.toByte(), b.toByte(), -1)[it % 4] }

  /**
   * Compares only the red channel, with 3 levels of slack; that is enough for grey, where all
   * three channels match.
   */
  private fun assertGrey(level: Int, bitmap: Bitmap, x: Int, y: Int) =
    assertEquals(level.toDouble(), Color.red(bitmap.getPixel(x, y)).toDouble(), 3.0)

  /**
   * The expected YUV 4:2:0 frame: 3072 luma bytes of y, then 1536 chroma bytes. Semi-planar
   * alternates u and v with u at even offsets; planar is 768 bytes of u followed by 768 of v.
   */
  private fun yuv(y: Int, u: Int, v: Int, planar: Boolean = false) = ByteArray(64 * 48) { y.toByte() } +
    ByteArray(64 * 48 / 2) { (if (if (planar) it < 64 * 48 / 4 else it % 2 == 0) u else v).toByte() }

  @Test
  fun exportsAppendedFramesAsSemiPlanarYuv() {
    val session = begin()
    val id = session["sessionId"] as String
    // Defaults: all 10 frames, 1.0 s, the full source size and the source fps. The output bitRate
    // of 16,000,000 is reported apart from the source's 2,000,000.
    assertEquals(
      mapOf("frameCount" to 10, "duration" to 1.0, "sourceStart" to 0.0, "width" to 64, "height" to 48, "fps" to 10.0,
        "bitRate" to 16_000_000, "sourceBitRate" to 2_000_000, "inlineDetection" to false),
      session - "sessionId",
    )
    // Frame 2 at 0.2 s is grey 20·2 = 40. It is sampled at (40, 30), clear of the square, which
    // covers 8 to 23 on both axes.
    val frame = host.call("sourceFrameForExportAsync", id, 2, 0.2) as Map<*, *>
    assertEquals("frame", (frame["frame"] as Map<*, *>)["kind"])
    assertNull(frame["detection"])
    decode(frame["imageBase64"]).let { assertEquals(64, it.width); assertGrey(40, it, 40, 30) }
    // 0.5 s is frame 5, which is grey 100.
    assertGrey(100, decode(host.call("sourceFrameImageForExportAsync", id, 0.5)), 40, 30)

    // Frames of any size or format are scaled to 64×48 before encoding, so the 32×24 PNG and the
    // 32×24 RGBA input below still yield full frames.
    host.call("appendRenderedExportFrameAsync", id, 0, encoded(Color.WHITE, 64, 48, Bitmap.CompressFormat.JPEG))
    host.call("appendRenderedExportFrameAsync", id, 1, encoded(Color.RED, 32, 24, Bitmap.CompressFormat.PNG))
    // bytesPerRow is 64 × 4 = 256.
    host.call("appendRenderedExportFramePixelsAsync", id, 2, rgba(255, 0, 0, 64, 48), 64 * 4)
    // White only: Robolectric's legacy Bitmap.copyPixelsFromBuffer reads bytes as ARGB, a device as RGBA.
    host.call("appendRenderedExportFramePixelsAsync", id, 3, rgba(255, 255, 255, 32, 24), 32 * 4)
    val result = host.call("finishRenderedExportAsync", id) as Map<*, *>
    assertEquals(4, result["frameCount"])
    assertEquals(1.0, result["duration"])
    val white = yuv(235, 128, 128)
    val red = yuv(82, 90, 240)
    // The expected file holds frames 0 to 3 in append order: white, red, red, white.
    assertArrayEquals(white + red + red + white, File(Uri.parse(result["outputUri"] as String).path!!).readBytes())
  }

  @Test
  fun trimScalesAndDetectsSourceFrames() {
    // maxDimension caps the longer side, and the 0.2 to 0.7 s window picks source frames 2 to 6.
    val session = begin(mapOf("maxDimension" to 33, "startSeconds" to 0.2, "endSeconds" to 0.7, "detectionSpec" to mapOf("detectionMode" to "color")))
    // 33×24.75 rounds to 33×25, then down to even sides; 0.5 s at 10 fps is 5 frames from 0.2 s.
    assertEquals(listOf(32, 24, 5, 0.2, true), listOf("width", "height", "frameCount", "sourceStart", "inlineDetection").map(session::get))
    // Compared with a tolerance because 0.7 - 0.2 is not exactly 0.5 in floating point.
    assertEquals(0.5, session["duration"] as Double, 1e-9)
    val id = session["sessionId"]
    // Export frame 0 at 0.0 s maps to source time 0.2 s, which is frame 2 and grey 40. It is
    // sampled at (24, 15) in the half-size image.
    val first = host.call("sourceFrameForExportAsync", id, 0, 0.0) as Map<*, *>
    decode(first["imageBase64"]).let { assertEquals(listOf(32, 24), listOf(it.width, it.height)); assertGrey(40, it, 24, 15) }
    // Detection runs on the full-size frame: the lime square centred near (15.5, 15.5).
    val detection = first["detection"] as Map<*, *>
    assertEquals(64, detection["sourceWidth"])
    val center = ((detection["detections"] as List<*>).single() as Map<*, *>)["center"] as Map<*, *>
    // Pixels 8 to 23 have their centre at 15.5, hence the tolerance of one pixel.
    assertEquals(15.5, center["x"] as Double, 1.0)
    assertEquals(15.5, center["y"] as Double, 1.0)
    // Timestamps clamp to the window's last frame, 0.6 s: source frame 6.
    assertGrey(120, decode((host.call("sourceFrameForExportAsync", id, 9, 5.0) as Map<*, *>)["imageBase64"]), 24, 15)
    assertGrey(120, decode(host.call("sourceFrameImageForExportAsync", id, 5.0)), 24, 15)
    // A window shorter than one frame exports the whole source.
    assertEquals(listOf(10, 0.0, 1.0), begin(mapOf("startSeconds" to 0.5, "endSeconds" to 0.55)).let { listOf(it["frameCount"], it["sourceStart"], it["duration"]) })
  }

  private fun rejects(message: String, name: String, vararg args: Any?) {
    // Only the start of the message is compared, so text after it may add detail.
    val error = assertThrows(IllegalStateException::class.java) { host.call(name, *args) }
    assertTrue(error.message, error.message!!.startsWith(message))
  }

  @Test
  fun badFramesAndClosedSessionsReject() {
    val id = begin()["sessionId"] as String
    rejects("Could not decode rendered export frame sessionId=$id frameIndex=0: base64 payload is empty", "appendRenderedExportFrameAsync", id, 0, "")
    // An empty payload and undecodable base64 each fail with their own message.
    rejects("Could not decode rendered export frame base64 sessionId=$id", "appendRenderedExportFrameAsync", id, 1, "A")
    // 255 bytes cannot hold even one 256-byte row.
    rejects("Invalid rendered export pixels sessionId=$id frameIndex=2 bytes=255 bytesPerRow=256", "appendRenderedExportFramePixelsAsync", id, 2, ByteArray(255), 256)
    // An append after failed appends still succeeds, so failures leave the session open; only this
    // frame is counted.
    host.call("appendRenderedExportFramePixelsAsync", id, 0, rgba(0, 0, 0, 64, 48), 256)
    assertEquals(1, (host.call("finishRenderedExportAsync", id) as Map<*, *>)["frameCount"])
    // Finish removes the session, so a second finish rejects.
    rejects("Missing rendered export session $id", "finishRenderedExportAsync", id)
    rejects("Missing rendered export session nope", "sourceFrameImageForExportAsync", "nope", 0.0)

    val cancelled = begin()["sessionId"] as String
    val output = File(app.cacheDir, "arflow-$cancelled.mp4")
    assertTrue(output.exists())
    host.call("cancelRenderedExportAsync", cancelled)
    assertFalse(output.exists())
    rejects("Missing rendered export session $cancelled", "appendRenderedExportFramePixelsAsync", cancelled, 0, rgba(0, 0, 0, 64, 48), 256)
    // Cancelling an id that is already gone resolves with null instead of rejecting.
    assertNull(host.call("cancelRenderedExportAsync", cancelled))
  }

  @Test
  fun savesTheExportToTheVideoLibrary() {
    val id = begin()["sessionId"]
    host.call("appendRenderedExportFramePixelsAsync", id, 0, rgba(255, 0, 0, 64, 48), 256)
    val output = Uri.parse((host.call("finishRenderedExportAsync", id) as Map<*, *>)["outputUri"] as String)
    val resolver = shadowOf(app.contentResolver)
    // No MediaStore provider here: the test takes the bytes written to each inserted entry.
    listOf(output.toString(), output.path).forEachIndexed { k, exported ->
      val entry = Uri.parse("${MediaStore.Video.Media.EXTERNAL_CONTENT_URI}/${k + 1}")
      // Registering an output stream for the entry captures what the module copies into it.
      val written = ByteArrayOutputStream().also { resolver.registerOutputStream(entry, it) }
      assertEquals(mapOf("saved" to true, "assetIdentifier" to entry.toString()), host.call("saveVideoToLibraryAsync", exported))
      // The copied bytes are the single red frame exported above.
      assertArrayEquals(yuv(82, 90, 240), written.toByteArray())
      val values = resolver.insertStatements[k].contentValues
      assertTrue(values.getAsString(MediaStore.Video.Media.DISPLAY_NAME).matches(Regex("arflow-[-0-9a-f]{36}\\.mp4")))
      // Each entry is inserted as pending under Movies/ARFlow; the update below sets IS_PENDING to
      // 0 once the bytes are written.
      assertEquals(listOf("video/mp4", "Movies/ARFlow", 1), listOf(MediaStore.Video.Media.MIME_TYPE, MediaStore.Video.Media.RELATIVE_PATH, MediaStore.Video.Media.IS_PENDING).map(values::get))
      assertEquals(entry, resolver.updateStatements[k].uri)
      assertEquals(0, resolver.updateStatements[k].contentValues.get(MediaStore.Video.Media.IS_PENDING))
    }
  }

  @Test
  fun prefersPlanarAndRetriesHighFrameRatesAt30() {
    val fast = File(app.cacheDir, "fast.mp4").path
    TestVideo.register(fast, 60.0, List(6) { Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888) })
    val configuredRates = mutableListOf<Int>()
    // A second AVC encoder that records each frame rate it is configured with and refuses any rate
    // above 30.
    ShadowMediaCodec.addEncoder(MediaFormat.MIMETYPE_VIDEO_AVC, ShadowMediaCodec.CodecConfig(64 * 48 * 3 / 2, 64 * 48 * 3 / 2, object : ShadowMediaCodec.CodecConfig.Codec {
      override fun process(input: ByteBuffer, output: ByteBuffer) { output.put(input) }
      override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
        configuredRates += format.getInteger(MediaFormat.KEY_FRAME_RATE)
        require(configuredRates.last() <= 30) { "frame rate not supported" }
      }
    }))
    ShadowMediaCodecList.reset()
    // Reset drops the flexible-format entry, leaving semi-planar and planar, and the export is
    // expected to pick planar.
    ShadowMediaCodecList.addCodec(codec(CodecCapabilities.COLOR_FormatYUV420SemiPlanar, CodecCapabilities.COLOR_FormatYUV420Planar))
    val id = (host.call("beginRenderedExportAsync", fast, null) as Map<*, *>)["sessionId"]
    // The first configure, at the source's 60 fps, fails; the retry at 30 succeeds.
    assertEquals(listOf(60, 30), configuredRates)
    host.call("appendRenderedExportFramePixelsAsync", id, 0, rgba(255, 0, 0, 64, 48), 256)
    host.call("appendRenderedExportFrameAsync", id, 1, encoded(Color.RED, 32, 24, Bitmap.CompressFormat.PNG))
    val output = (host.call("finishRenderedExportAsync", id) as Map<*, *>)["outputUri"] as String
    val red = yuv(82, 90, 240, planar = true)
    // Two red frames in planar layout: the PNG is scaled to full size like the raw pixels.
    assertArrayEquals(red + red, File(Uri.parse(output).path!!).readBytes())
  }
}
