package expo.modules.arflowpipeline

import android.graphics.Bitmap
import android.graphics.Color
import android.media.MediaMetadataRetriever
import kotlin.math.roundToLong
import org.robolectric.shadows.ShadowMediaMetadataRetriever
import org.robolectric.shadows.util.DataSource

/**
 * Registers a source video with Robolectric's media shadows, as a device would decode a file:
 * its metadata, and frame k at round(k / fps × 1e6) µs.
 */
object TestVideo {
  fun register(path: String, fps: Double, frames: List<Bitmap>, rotation: Int = 0, bitRate: Int = 2_000_000) {
    val source = DataSource.toDataSource(path)
    fun meta(key: Int, value: Any) = ShadowMediaMetadataRetriever.addMetadata(source, key, value.toString())
    meta(MediaMetadataRetriever.METADATA_KEY_DURATION, (frames.size / fps * 1000).roundToLong())
    meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_FRAME_COUNT, frames.size)
    meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, frames[0].width)
    meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, frames[0].height)
    meta(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION, rotation)
    meta(MediaMetadataRetriever.METADATA_KEY_BITRATE, bitRate)
    frames.forEachIndexed { k, frame -> ShadowMediaMetadataRetriever.addFrame(source, timeUs(k, fps), frame) }
  }

  fun timeUs(k: Int, fps: Double): Long = (k / fps * 1e6).roundToLong()

  /** A frame of [background] with one filled square of [color] at (x, y). */
  fun square(width: Int, height: Int, x: Int, y: Int, size: Int, color: Int, background: Int = Color.BLACK): Bitmap {
    // Pixels are set directly: Robolectric's default (legacy) graphics mode draws nothing on a Canvas.
    val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
    bitmap.eraseColor(background)
    bitmap.setPixels(IntArray(size * size) { color }, 0, size, x, y, size, size)
    return bitmap
  }
}
