/*
 * Wraps a prepared MediaPlayer that plays a source's audio alongside a preview. create builds and
 * prepares the player and returns null if any step throws, so callers treat null as video-only.
 * All public methods are synchronized and do nothing once released. Player errors are caught, so
 * audio problems do not reach the caller.
 */
package expo.modules.arflowpipeline

import android.content.Context
import android.media.AudioAttributes
import android.media.MediaPlayer
import android.net.Uri
import android.util.Log
import kotlin.math.roundToLong

/**
 * Plays the source's audio track alongside the video preview.
 */
internal class ArflowAndroidPreviewAudio private constructor(
  private val player: MediaPlayer,
) {
  private var muted = false
  private var released = false

  @Synchronized
  fun playFrom(timestampSeconds: Double) {
    if (released) return
    try {
      // Seconds are converted to milliseconds with negatives clamped, so 2.5 s seeks to 2500 ms
      // and -0.3 s seeks to 0.
      player.seekTo(
        (timestampSeconds * 1_000.0).roundToLong().coerceAtLeast(0L),
        MediaPlayer.SEEK_CLOSEST,
      )
      // start is skipped while already playing, so repeated seeks move the position without
      // restarting playback.
      if (!player.isPlaying) {
        player.start()
      }
    } catch (error: Throwable) {
      Log.w("ArflowPreview", "Preview audio playFrom failed", error)
    }
  }

  @Synchronized
  fun pause() {
    if (released) return
    try {
      if (player.isPlaying) {
        player.pause()
      }
    } catch (_: Throwable) {
      // Player failures are ignored.
    }
  }

  @Synchronized
  fun setMuted(value: Boolean) {
    if (released) return
    // The flag is stored before setVolume, so it keeps the requested state even if the player call
    // fails.
    muted = value
    val volume = if (muted) 0f else 1f
    try {
      player.setVolume(volume, volume)
    } catch (_: Throwable) {
      // Player failures are ignored.
    }
  }

  @Synchronized
  fun release() {
    if (released) return
    // The flag is set before stop and release, so a second release or any later call returns at
    // once.
    released = true
    try {
      player.stop()
    } catch (_: Throwable) {
    }
    try {
      player.release()
    } catch (_: Throwable) {
    }
  }

  companion object {
    fun create(context: Context, sourceUri: String): ArflowAndroidPreviewAudio? {
      var player: MediaPlayer? = null
      return try {
        player = MediaPlayer()
        player.setAudioAttributes(
          AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
            .build(),
        )
        val uri = Uri.parse(sourceUri)
        // A string with no scheme is passed as a plain path. A string with a scheme uses the
        // Context overload.
        if (uri.scheme.isNullOrEmpty()) {
          player.setDataSource(sourceUri)
        } else {
          player.setDataSource(context, uri)
        }
        player.prepare()
        ArflowAndroidPreviewAudio(player)
      } catch (error: Throwable) {
        Log.w("ArflowPreview", "Preview audio unavailable; continuing video-only", error)
        // Any setup failure releases the player and returns null, meaning no audio.
        player?.release()
        null
      }
    }
  }
}
