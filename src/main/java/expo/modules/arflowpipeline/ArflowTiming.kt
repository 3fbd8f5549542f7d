/*
 * Holds a video's timing, size, rotation and bitrate; source fps and frame count default to the
 * output values.
 */
package expo.modules.arflowpipeline

data class ArflowTiming(
  val duration: Double,
  val fps: Double,
  val frameCount: Int,
  val width: Int,
  val height: Int,
  val encodedWidth: Int,
  val encodedHeight: Int,
  val rotation: Int,
  val bitRate: Int,
  val sourceFps: Double = fps,
  val sourceFrameCount: Int = frameCount
)
