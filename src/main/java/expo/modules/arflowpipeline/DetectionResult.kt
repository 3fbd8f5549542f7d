/*
 * Pairs an OpenCV mask matrix with the list of detected blobs.
 */
package expo.modules.arflowpipeline

import org.opencv.core.Mat

data class DetectionResult(val mask: Mat, val blobs: List<ArflowAndroidBlob>)
