/*
 * Reads a loosely typed settings map into typed detection parameters. Each value gets a default
 * when missing, and numeric values are clamped to fixed ranges. Saturation and brightness maxima
 * are raised to their minima so the bounds never invert. Mask or trail handling is enabled by
 * explicit flags or by particular effect keys.
 */
package expo.modules.arflowpipeline

import kotlin.math.max

data class DetectionSettings(private val spec: Map<String, Any?>) {
  private val colorRange: Map<String, Any?> = mapValue(spec["colorRange"])
  val detectionMode: String = stringValue(spec["detectionMode"], "color")
  val hueMin: Double = doubleValue(colorRange["hueMin"], 60.0)
  val hueMax: Double = doubleValue(colorRange["hueMax"], 100.0)
  val saturationMin: Double = normalizedUnit(colorRange["saturationMin"], 100.0 / 255.0)
  /**
   * If saturationMax comes in below saturationMin, for example 0.4 against 0.6, both end up at
   * 0.6.
   */
  val saturationMax: Double = max(
    saturationMin,
    normalizedUnit(colorRange["saturationMax"], 1.0),
  )
  val brightnessMin: Double = normalizedUnit(colorRange["brightnessMin"], 100.0 / 255.0)
  val brightnessMax: Double = max(
    brightnessMin,
    normalizedUnit(colorRange["brightnessMax"], 1.0),
  )
  val motionThreshold: Double = normalizedThreshold(spec["motionThreshold"], 0.25)
  val bodyThreshold: Double = doubleValue(spec["bodyThreshold"], 180.0).coerceIn(0.0, 255.0)
  /**
   * An input of 1 becomes 2, and 100 becomes 60.
   */
  val samplingStride: Int =
    intValue(spec["samplingStride"], 5).coerceIn(2, 60)
  val minComponentArea: Int =
    intValue(spec["minComponentArea"], 12).coerceIn(1, 120)
  val maxDetections: Int =
    intValue(spec["maxDetections"], 8).coerceIn(1, 24)
  private val effectsMap: Map<String, Any?> = mapValue(spec["effects"])
  val needsForegroundMask: Boolean = boolValue(spec["includeForegroundMask"], false)
  private val trailTypeKeys = setOf("trails", "streamTrail", "mask", "amplify", "melt", "spotlight")
  /**
   * Only the listed effect keys count, and only when the value is true or a number whose integer
   * part is 1. So "melt" set to 1.9 enables this mode, while "blur" set to true does not.
   */
  val isTrailOrMaskMode: Boolean = boolValue(spec["isTrailOrMaskMode"], false) ||
    boolValue(spec["includeMaskedFrameImages"], false) ||
    effectsMap.any { (it.value == true || (it.value as? Number)?.toInt() == 1) && it.key in trailTypeKeys }

}
