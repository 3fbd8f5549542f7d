// Stand-in for OpenCV's Android glue (org.opencv.android): the desktop OpenCV jar that is served
// has no Android part. initLocal loads the jar's own desktop natives.
package org.opencv.android

object OpenCVLoader {
  @JvmStatic
  fun initLocal(): Boolean {
    nu.pattern.OpenCV.loadLocally()
    return true
  }
}
