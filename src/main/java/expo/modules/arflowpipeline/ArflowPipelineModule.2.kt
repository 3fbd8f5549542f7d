package expo.modules.arflowpipeline

import android.content.Context
import android.os.Build
import android.os.SystemClock
import expo.modules.kotlin.AppContext
import org.opencv.android.OpenCVLoader
import java.util.concurrent.atomic.AtomicBoolean

/**
 * Only a successful load sets the flag, so a failed attempt is retried on the next call. If
 * initLocal returns false or throws, the library is loaded directly by name.
 */
fun ensureOpenCv() {
  if (openCvInitialized.get()) return
  try {
    val initialized = OpenCVLoader.initLocal()
    if (!initialized) {
      System.loadLibrary("opencv_java4")
    }
    openCvInitialized.set(true)
  } catch (_: Throwable) {
    val loaded = runCatching { System.loadLibrary("opencv_java4") }.isSuccess
    if (loaded) openCvInitialized.set(true)
  }
}

private val openCvInitialized = AtomicBoolean(false)
private const val SURFACE_PREVIEW_PREFS = "arflow_preview"
private const val SURFACE_PREVIEW_FAILED_FINGERPRINT = "surfacePreviewFailedFingerprint"

fun handle(kind: String, id: Int): Map<String, Any> = mapOf(
  "kind" to kind,
  "id" to id,
)

/**
 * A missing or non-numeric id yields 0, and fractional ids are truncated (3.9 becomes 3).
 */
fun idValue(handle: Map<String, Any>): Int = when (val value = handle["id"]) {
  is Int -> value
  is Double -> value.toInt()
  is Float -> value.toInt()
  is Number -> value.toInt()
  else -> 0
}

fun elapsedMs(startedAtNanos: Long): Double = (SystemClock.elapsedRealtimeNanos() - startedAtNanos) / 1_000_000.0

@Suppress("UNCHECKED_CAST")
fun mapValue(value: Any?): Map<String, Any?> = value as? Map<String, Any?> ?: emptyMap()

fun listValue(value: Any?): List<Any?> = when (value) {
  is List<*> -> value.toList()
  is Array<*> -> value.toList()
  else -> emptyList()
}

fun stringValue(value: Any?, defaultValue: String = ""): String = value?.toString() ?: defaultValue

fun intValue(value: Any?, defaultValue: Int): Int = when (value) {
  is Int -> value
  is Double -> value.toInt()
  is Float -> value.toInt()
  is Number -> value.toInt()
  is String -> value.toIntOrNull() ?: defaultValue
  else -> defaultValue
}

fun doubleValue(value: Any?, defaultValue: Double): Double = when (value) {
  is Double -> value
  is Float -> value.toDouble()
  is Int -> value.toDouble()
  is Number -> value.toDouble()
  is String -> value.toDoubleOrNull() ?: defaultValue
  else -> defaultValue
}

/**
 * Any other string, such as "on" or "", gives false rather than the default. Numbers are truncated
 * first, so 0.5 counts as false.
 */
fun boolValue(value: Any?, defaultValue: Boolean): Boolean = when (value) {
  is Boolean -> value
  is String -> value.lowercase() in setOf("1", "true", "yes")
  is Number -> value.toInt() != 0
  else -> defaultValue
}

fun envBool(key: String): Boolean = System.getenv(key).orEmpty().lowercase() in setOf("1", "true", "yes")

/**
 * The stored failure is keyed to the exact build fingerprint, so an OS update that changes the
 * fingerprint clears the block.
 */
fun surfacePreviewKnownUnsafe(context: Context): Boolean =
  (Build.MANUFACTURER.equals("samsung", ignoreCase = true) && Build.VERSION.SDK_INT >= 36) ||
    surfacePreviewFailedOnThisBuild(context)

fun surfacePreviewFailedOnThisBuild(context: Context): Boolean =
  context.getSharedPreferences(SURFACE_PREVIEW_PREFS, Context.MODE_PRIVATE)
    .getString(SURFACE_PREVIEW_FAILED_FINGERPRINT, null) == Build.FINGERPRINT

fun markSurfacePreviewFailed(context: Context) {
  context.getSharedPreferences(SURFACE_PREVIEW_PREFS, Context.MODE_PRIVATE)
    .edit()
    .putString(SURFACE_PREVIEW_FAILED_FINGERPRINT, Build.FINGERPRINT)
    .apply()
}

// Environment variables take precedence over launch intent extras.
fun launchString(appContext: AppContext, vararg keys: String): String? {
  for (key in keys) {
    val envValue = System.getenv(key)
    if (!envValue.isNullOrEmpty()) return envValue
  }

  val activity = appContext.currentActivity ?: return null
  val intent = activity.intent ?: return null
  val extras = intent.extras
  // Keys are tried in the order given, and the first one with a value wins. Extras that are not
  // strings are returned via toString.
  for (key in keys) {
    intent.getStringExtra(key)?.let { if (it.isNotEmpty()) return it }
    (extras?.get(key))?.let { return it.toString() }
  }

  return null
}

/**
 * This also accepts "on", which envBool and boolValue do not. A missing value is false.
 */
fun launchBool(appContext: AppContext, vararg keys: String): Boolean {
  val value = launchString(appContext, *keys).orEmpty().lowercase()
  return value in setOf("1", "true", "yes", "on")
}
