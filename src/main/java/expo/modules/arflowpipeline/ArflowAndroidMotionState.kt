/*
 * Carries the background subtractor and last frame index between frames; reset clears both to
 * unset.
 */
package expo.modules.arflowpipeline

import org.opencv.video.BackgroundSubtractorMOG2

internal class ArflowAndroidMotionState {
  var backSub: BackgroundSubtractorMOG2? = null
  var lastFrameIndex: Int = -1

  fun reset() {
    backSub?.clear()
    backSub = null
    lastFrameIndex = -1
  }
}
