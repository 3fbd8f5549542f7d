/*
 * Bridges JavaScript to native video preview engines, a rendered-export store, a file transfer
 * transport and Play billing, and adds a few device and build checks. Started preview engines live
 * in a concurrent map keyed by session id, and most preview calls look an engine up by id and do
 * nothing for an unknown id. Billing and the transport are built lazily on first use and turn
 * their callbacks into module events. On destroy the module stops every engine, cancels exports
 * and releases frame handles. The top-level helpers coerce loosely typed bridge values with
 * fallbacks, load OpenCV once per process and record surface-preview failures per OS build.
 */
package expo.modules.arflowpipeline

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean
import org.opencv.android.OpenCVLoader

// ArflowPipeline: Android native module for preview engines, rendered export,
// Sadoshi transfers and Google Play store billing.

class ArflowPipelineModule : Module() {
  /**
   * An engine is added only after its start() returns and is removed by stopPreview or cleared on
   * destroy, so every entry here has started.
   */
  internal val previewEngines = ConcurrentHashMap<String, ArflowAndroidPreviewEngine>()
  /**
   * Built on the first billing call, not at module load. Both callbacks send events with empty
   * payloads, so listeners must fetch the new state themselves.
   */
  internal val billing by lazy {
    ArflowPlayBilling(
      context = context.applicationContext,
      onConsumablesUpdated = {
        sendEvent("onStoreConsumablesUpdated", emptyMap<String, Any?>())
      },
      onEntitlementsUpdated = {
        sendEvent("onStoreEntitlementsUpdated", emptyMap<String, Any?>())
      },
    )
  }
  /**
   * Lazily built; whatever event name and body the transport reports go straight to sendEvent
   * unchanged.
   */
  internal val sadoshiTransport by lazy {
    ArflowSadoshiTransport { name, body ->
      sendEvent(name, body)
    }
  }

  override fun definition() = ModuleDefinition {
    Name("ArflowPipeline")

    Events(
      "onPreviewReady",
      "onPreviewFrame",
      "onPreviewError",
      "onSadoshiUploadProgress",
      "onSadoshiBytesReceived",
      "onSadoshiTransferError",
      "onStoreConsumablesUpdated",
      "onStoreEntitlementsUpdated",
    )

    // ── Settings and preview diagnostics ───────────────────────────────────────
    Function("defaultPipeline") { ArflowAndroidSettings.defaultPipeline() }
    Function("initialPreset") { ArflowAndroidSettings.initialPreset(appContext) }
    // Enabled by launch flag or by a marker file in the cache directory.
    Function("previewDiagnosticsEnabled") {
      // True if launchBool finds either key as an env var or intent extra, or if the marker file
      // exists, so diagnostics can be turned on without relaunch parameters.
      launchBool(appContext, "ARFLOW_PREVIEW_LOG_STATS", "previewDiagnostics") ||
        File(context.cacheDir, "arflow-preview-diagnostics.enabled").exists()
    }
    Function("previewDiagnosticsPath") {
      // The same file that recordPreviewDiagnostic appends to, so JS can read the collected lines
      // back.
      File(context.cacheDir, "arflow-preview-diagnostics.jsonl").absolutePath
    }
    Function("recordPreviewDiagnostic") { line: String ->
      val file = File(context.cacheDir, "arflow-preview-diagnostics.jsonl")
      // mkdirs recreates a missing cache directory. appendText creates the file if needed, and
      // each call adds exactly one newline-terminated line without checking its content.
      file.parentFile?.mkdirs()
      file.appendText(line + "\n")
    }

    // ── Preview + detection + frame handoff ────────────────────────────────────
    AsyncFunction("startPreviewAsync") Coroutine { uri: String, options: Map<String, Any?>? ->
      val engine = ArflowAndroidPreviewEngine(
        context = context,
        sourceUri = uri,
        looping = boolValue(options?.get("looping"), true),
        preferSurfacePreview = !surfacePreviewKnownUnsafe(context),
        send = EngineEventListener(this@ArflowPipelineModule)::invoke,
      )
      // If start() throws, the engine was never put in the map and the promise rejects. The ready
      // event fires only after registration, so a listener calling setPreviewPaused with this id
      // finds the engine. The `+` pair overrides any previewId key already in the start payload.
      val previewId = engine.sessionId
      val payload = engine.start()
      previewEngines[previewId] = engine
      sendEvent("onPreviewReady", mapOf("previewId" to previewId))
      payload + ("previewId" to previewId)
    }

    // Removing before stopping means later calls with this id become no-ops. An unknown id yields
    // null and nothing happens.
    Function("stopPreview") { previewId: String ->
      previewEngines.remove(previewId)?.stop()
    }

    // Like the seek and detection-spec setters below, this silently ignores an id with no running
    // engine.
    Function("setPreviewPaused") { previewId: String, paused: Boolean ->
      previewEngines[previewId]?.setPaused(paused)
    }

    Function("setPreviewMuted") { previewId: String, muted: Boolean ->
      previewEngines[previewId]?.setMuted(muted)
    }

    Function("seekPreview") { previewId: String, seconds: Double ->
      previewEngines[previewId]?.seek(seconds)
    }

    Function("previewInlineDetectionSupported") { false }

    Function("setPreviewDetectionSpec") { previewId: String, spec: Map<String, Any?>? ->
      previewEngines[previewId]?.setDetectionSpec(spec)
    }

    Function("releasePreviewFrame") { handle: Map<String, Any> ->
      ArflowAndroidHandleStore.releaseFrame(handle)
    }

    Function("logToConsole") { msg: String ->
      android.util.Log.d("ArflowPipeline", msg)
    }

    // ── Offline detection across all extracted frames ──────────────────────────
    AsyncFunction("detectAllFramesAsync") Coroutine { previewId: String, spec: Map<String, Any?> ->
      previewEngines[previewId]?.detectAllFrames(spec) ?: emptyList<Map<String, Any?>>()
    }

    // ── Rendered export ────────────────────────────────────────────────────────
    Function("supportsInlineExportDetection") { false }

    // Option values that are not numbers become null. A detectionSpec that is present but not a
    // map becomes an empty map through mapValue, while an absent one stays null.
    AsyncFunction("beginRenderedExportAsync") Coroutine { sourceUri: String, options: Map<String, Any?>? ->
      ArflowAndroidRenderedExportStore.begin(
        context = context,
        sourceUri = sourceUri,
        maxDimension = (options?.get("maxDimension") as? Number)?.toDouble(),
        detectionSpec = options?.get("detectionSpec")?.let(::mapValue),
        startSeconds = (options?.get("startSeconds") as? Number)?.toDouble(),
        endSeconds = (options?.get("endSeconds") as? Number)?.toDouble(),
      )
    }

    AsyncFunction("sourceFrameForExportAsync") Coroutine SourceFrameCoroutine()

    AsyncFunction("sourceFrameImageForExportAsync") Coroutine SourceFrameImageCoroutine()

    AsyncFunction("appendRenderedExportFrameAsync") Coroutine { sessionId: String, frameIndex: Int, renderedFrameBase64: String ->
      ArflowAndroidRenderedExportStore.appendFrame(
        sessionId = sessionId,
        frameIndex = frameIndex,
        renderedFrameBase64 = renderedFrameBase64,
      )
    }

    AsyncFunction("appendRenderedExportFramePixelsAsync") Coroutine { sessionId: String, frameIndex: Int, pixels: ByteArray, bytesPerRow: Int ->
      ArflowAndroidRenderedExportStore.appendFramePixels(
        sessionId = sessionId,
        frameIndex = frameIndex,
        pixels = pixels,
        bytesPerRow = bytesPerRow,
      )
    }

    AsyncFunction("finishRenderedExportAsync") Coroutine { sessionId: String ->
      ArflowAndroidRenderedExportStore.finish(sessionId)
    }

    AsyncFunction("cancelRenderedExportAsync") Coroutine { sessionId: String ->
      ArflowAndroidRenderedExportStore.cancel(sessionId)
    }

    AsyncFunction("saveVideoToLibraryAsync") Coroutine { exportedPath: String ->
      saveVideoToLibrary(context, exportedPath)
    }

    AsyncFunction("sadoshiTransferAsync") Coroutine { jobId: String, url: String, bodyFileUri: String, contentType: String, sinkFileUri: String ->
      sadoshiTransport.transfer(jobId, url, bodyFileUri, contentType, sinkFileUri)
    }

    AsyncFunction("cancelSadoshiTransferAsync") { jobId: String ->
      sadoshiTransport.cancel(jobId)
    }

    // ── Memory snapshot for the profiler ──────────────────────────────────────
    AsyncFunction("profilerMemorySnapshotAsync") {
      MemoryStatsFunction(this@ModuleDefinition, this@ArflowPipelineModule)(emptyArray())
    }

    // ── Google Play Billing ───────────────────────────────────────────────────
    AsyncFunction("fetchStoreProductsAsync") Coroutine { productIds: List<String> -> billing.fetchProducts(productIds) }
    // Launching the purchase flow needs a foreground activity. Without one the promise rejects
    // with MissingActivity before billing is touched.
    AsyncFunction("purchaseStoreProductAsync") Coroutine { productId: String ->
      val activity = appContext.currentActivity ?: throw Exceptions.MissingActivity()
      billing.purchase(activity, productId)
    }
    AsyncFunction("getAvailableEntitlementsAsync") Coroutine { -> billing.ownedProductIds() }
    // Restore is the strict form: a Play failure rejects instead of falling back to local unlocks.
    AsyncFunction("restoreStorePurchasesAsync") Coroutine { -> billing.ownedProductIds(true) }
    AsyncFunction("isBillingAvailableAsync") Coroutine { -> billing.isAvailable() }
    // -- Store diagnostics and consumable backlog ------------------------------------
    AsyncFunction("getBillingDiagnosticsAsync") Coroutine { -> billing.diagnostics() }
    AsyncFunction("getUnfinishedConsumablesAsync") Coroutine { -> billing.unfinishedConsumables() }
    AsyncFunction("finishConsumableAsync") Coroutine { transactionId: String -> billing.consume(transactionId) }
    // Not a Coroutine, so this call and clearPendingRevenue below run as plain synchronous billing
    // calls on the async queue.
    AsyncFunction("getPendingRevenueTransactionsAsync") { billing.pendingRevenue() }
    AsyncFunction("clearPendingRevenueTransactionsAsync") { ids: List<String> -> billing.clearPendingRevenue(ids) }
    AsyncFunction("readLegacySadoshiBalanceAsync") Coroutine ReadBalanceCoroutine(this@ArflowPipelineModule)
    AsyncFunction("clearLegacySadoshiBalanceAsync") Coroutine ClearBalanceCoroutine(this@ArflowPipelineModule)

    // Opens Play's redemption page, preferring the Play Store app when installed.
    AsyncFunction("presentCodeRedemptionAsync") {
      // setPackage limits the intent to that package. If it is not installed, startActivity throws
      // ActivityNotFoundException and the untargeted VIEW intent lets any handler for the URL open
      // it. The whole block is pinned to the main queue for startActivity.
      val activity = appContext.currentActivity ?: throw Exceptions.MissingActivity()
      val uri = Uri.parse("https://play.google.com/redeem")
      val intent = Intent(Intent.ACTION_VIEW, uri).setPackage("com.android.vending")
      try {
        activity.startActivity(intent)
      } catch (_: ActivityNotFoundException) {
        activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
      }
    }.runOnQueue(Queues.MAIN)

    // ── Simulator / test build — Android equivalents ──────────────────────────
    Function("isSimulator") {
      // Emulator detection from markers in Build.DEVICE.
      val d = Build.DEVICE ?: ""
      // Plain substring checks, so "generic_x86_64" matches, and so does any real device whose
      // name happens to contain one of these markers.
      d.contains("sdk") || d.contains("generic") || d.contains("emu")
    }

    Function("isTestBuild") {
      // A test build is debuggable or has no recorded installer (e.g. sideloaded).
      val isDebuggable = (context.applicationInfo.flags and
        android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

      // API 30 and later uses getInstallSourceInfo; older versions use the deprecated call. Any
      // exception yields null, which counts as a test build. For example, a release APK installed
      // over adb has no installer and returns true.
      val installer = try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
          context.packageManager.getInstallSourceInfo(context.packageName).installingPackageName
        } else {
          @Suppress("DEPRECATION")
          context.packageManager.getInstallerPackageName(context.packageName)
        }
      } catch (_: Exception) {
        null
      }
      isDebuggable || installer == null
    }

    Function("isTestFlight") { false }

    // Each stop is wrapped in runCatching so one failing engine cannot keep the others from
    // stopping or the map from being cleared.
    OnDestroy {
      previewEngines.values.forEach { engine ->
        runCatching { engine.stop() }
      }
      previewEngines.clear()
      ArflowAndroidRenderedExportStore.cancelAll()
      ArflowAndroidHandleStore.releaseAllFrames()
    }
  }

  /**
   * Resolved on every access and throws AppContextLost once React's context is gone. The billing
   * object keeps the application context it captured on first use.
   */
  internal val context: Context
    get() = appContext.reactContext ?: throw Exceptions.AppContextLost()
}

/**
 * The flag is set only when no exception escapes, so a failed load is retried on the next call. If
 * initLocal returns false, or anything throws, the library is loaded directly by name.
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

/**
 * Builds the kind/id map passed across the bridge as a frame handle; idValue reads the id back.
 */
fun handle(kind: String, id: Int): Map<String, Any> = mapOf(
  "kind" to kind,
  "id" to id,
)

/**
 * Ids may come back from JS as Double, so every numeric type is truncated: 3.0 becomes 3. A
 * missing or non-numeric id gives 0.
 */
fun idValue(handle: Map<String, Any>): Int = when (val value = handle["id"]) {
  is Int -> value
  is Double -> value.toInt()
  is Float -> value.toInt()
  is Number -> value.toInt()
  else -> 0
}

/**
 * Expects a start value from elapsedRealtimeNanos. The result is milliseconds with a fraction, so
 * a 2_500_000 ns gap gives 2.5.
 */
fun elapsedMs(startedAtNanos: Long): Double = (SystemClock.elapsedRealtimeNanos() - startedAtNanos) / 1_000_000.0

/**
 * Only checks that the value is a Map; key and value types are not verified. Null or non-map input
 * gives an empty map.
 */
@Suppress("UNCHECKED_CAST")
fun mapValue(value: Any?): Map<String, Any?> = value as? Map<String, Any?> ?: emptyMap()

/**
 * Copies lists and arrays into a new list; any other value, null included, gives an empty list.
 */
fun listValue(value: Any?): List<Any?> = when (value) {
  is List<*> -> value.toList()
  is Array<*> -> value.toList()
  else -> emptyList()
}

/**
 * Only null falls back to the default. Any other value is stringified, so 5 gives "5".
 */
fun stringValue(value: Any?, defaultValue: String = ""): String = value?.toString() ?: defaultValue

/**
 * Doubles truncate (12.9 gives 12). The string "12" parses to 12, but "12.5" fails toIntOrNull and
 * returns the default.
 */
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
 * Any string other than 1, true or yes in any case gives false, not the default. Numbers truncate
 * first, so 0.5 gives false. Only null and other types use the default.
 */
fun boolValue(value: Any?, defaultValue: Boolean): Boolean = when (value) {
  is Boolean -> value
  is String -> value.lowercase() in setOf("1", "true", "yes")
  is Number -> value.toInt() != 0
  else -> defaultValue
}

/**
 * An unset variable becomes an empty string and so reads false. Unlike launchBool, "on" is not
 * accepted here.
 */
fun envBool(key: String): Boolean = System.getenv(key).orEmpty().lowercase() in setOf("1", "true", "yes")

/**
 * Surface preview is avoided on Samsung devices at API 36 or above, and on any build where a
 * failure was recorded.
 */
fun surfacePreviewKnownUnsafe(context: Context): Boolean =
  (Build.MANUFACTURER.equals("samsung", ignoreCase = true) && Build.VERSION.SDK_INT >= 36) ||
    surfacePreviewFailedOnThisBuild(context)

/**
 * The stored value counts only while it equals the current Build.FINGERPRINT. After an OS update
 * it no longer matches, so surface preview is tried again. With no record, null never matches and
 * the result is false.
 */
fun surfacePreviewFailedOnThisBuild(context: Context): Boolean =
  context.getSharedPreferences(SURFACE_PREVIEW_PREFS, Context.MODE_PRIVATE)
    .getString(SURFACE_PREVIEW_FAILED_FINGERPRINT, null) == Build.FINGERPRINT

/**
 * One key, overwritten each time, so only the latest failing build is kept. apply() writes
 * asynchronously.
 */
fun markSurfacePreviewFailed(context: Context) {
  context.getSharedPreferences(SURFACE_PREVIEW_PREFS, Context.MODE_PRIVATE)
    .edit()
    .putString(SURFACE_PREVIEW_FAILED_FINGERPRINT, Build.FINGERPRINT)
    .apply()
}

// Environment variables take precedence over launch intent extras.
fun launchString(appContext: AppContext, vararg keys: String): String? {
  // Every key is checked in the environment before any intent extra. A non-empty env var for the
  // second key still beats an intent extra for the first.
  for (key in keys) {
    val envValue = System.getenv(key)
    if (!envValue.isNullOrEmpty()) return envValue
  }

  // With no current activity or launch intent there is nothing else to check, so the result is
  // null.
  val activity = appContext.currentActivity ?: return null
  val intent = activity.intent ?: return null
  val extras = intent.extras
  // A non-empty string extra wins. Otherwise any extra under the key is stringified, so a boolean
  // extra true becomes "true".
  for (key in keys) {
    intent.getStringExtra(key)?.let { if (it.isNotEmpty()) return it }
    (extras?.get(key))?.let { return it.toString() }
  }

  return null
}

fun launchBool(appContext: AppContext, vararg keys: String): Boolean {
  // A missing value becomes an empty string and gives false. Only 1, true, yes and on, in any
  // case, count as true.
  val value = launchString(appContext, *keys).orEmpty().lowercase()
  return value in setOf("1", "true", "yes", "on")
}
