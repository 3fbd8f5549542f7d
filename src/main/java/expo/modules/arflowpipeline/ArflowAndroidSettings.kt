/*
 * Builds Android pipeline settings as plain maps. There is a fixed default configuration, and an
 * initial preset built from launch values looked up through launchString and launchBool, each
 * under several names. The preset is empty unless effects, a source URI or the image-processor
 * smoke flag is given. Otherwise it holds only the values that pass their checks.
 */
package expo.modules.arflowpipeline

import expo.modules.kotlin.AppContext

internal object ArflowAndroidSettings {
  /**
   * Default pipeline settings used on Android.
   */
  fun defaultPipeline(): Map<String, Any?> = mapOf(
    "version" to 2,
    "name" to "Android default",
    "detectionMode" to "color",
    "colorRange" to mapOf(
      "hueMin" to 60,
      "hueMax" to 100,
      "saturationMin" to 100,
      "saturationMax" to 255,
      "brightnessMin" to 100,
      "brightnessMax" to 255
    ),
    "motionThreshold" to 0.25,
    "bodyThreshold" to 180,
    "samplingStride" to 5,
    "minComponentArea" to 12,
    "maxDetections" to 8,
    "trailLength" to 15,
    "effects" to mapOf("background" to true),
    "effectParams" to emptyMap<String, Any?>(),
    "steps" to emptyList<Any>()
  )

  fun initialPreset(appContext: AppContext): Map<String, Any?> {
    val effects = launchString(appContext, "ARFLOW_PIPELINE_EFFECTS", "effects", "on").orEmpty()
    val sourceUri = launchString(appContext, "ARFLOW_SOURCE_URI", "sourceUri", "source").orEmpty()
    val imageProcessorSmoke = launchBool(appContext, "ARFLOW_IMAGE_PROCESSOR_SMOKE", "imageProcessorSmoke")
    // This early return means no other launch value is read unless one of these three is present.
    if (effects.isEmpty() && sourceUri.isEmpty() && !imageProcessorSmoke) return emptyMap()

    val requestedMode = launchString(appContext, "ARFLOW_PIPELINE_DETECTION_MODE", "detectionMode")
      .orEmpty()
      .lowercase()
    return buildMap {
      put("replace", launchBool(appContext, "ARFLOW_PIPELINE_REPLACE", "replace"))
      put("autoExport", launchBool(appContext, "ARFLOW_AUTO_EXPORT", "autoExport"))
      put("imageProcessorSmoke", imageProcessorSmoke)
      if (sourceUri.isNotEmpty()) put("sourceUri", sourceUri)
      if (effects.isNotEmpty()) put("effects", effects)
      // Lowercasing lets "Motion" match, while any other mode, including an empty one, leaves the
      // key out.
      if (requestedMode in setOf("color", "brightness", "motion", "body")) {
        put("detectionMode", requestedMode)
      }
      // A threshold that won't parse, such as "abc", is silently dropped, while "180" is stored as
      // 180.0.
      launchString(appContext, "ARFLOW_PIPELINE_MOTION_THRESHOLD", "motionThreshold")
        ?.toDoubleOrNull()
        ?.let { put("motionThreshold", it) }
      launchString(appContext, "ARFLOW_PIPELINE_BODY_THRESHOLD", "bodyThreshold")
        ?.toDoubleOrNull()
        ?.let { put("bodyThreshold", it) }
      // Effect params stay a raw string here, unlike the map in the default pipeline.
      launchString(appContext, "ARFLOW_PIPELINE_EFFECT_PARAMS", "effectParams")
        ?.takeIf { it.isNotEmpty() }
        ?.let { put("effectParams", it) }
    }
  }
}
