package expo.modules.arflowpipeline

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import expo.modules.kotlin.exception.Exceptions
import expo.modules.kotlin.functions.Coroutine
import expo.modules.kotlin.functions.Queues
import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition
import java.io.File
import java.util.concurrent.ConcurrentHashMap
import kotlin.io.appendText

// ArflowPipeline: Android native module for preview engines, rendered export,
// Sadoshi transfers and Google Play store billing.

class ArflowPipelineModule : Module() {
  private val previewEngines = ConcurrentHashMap<String, ArflowAndroidPreviewEngine>()
  /**
   * This is created lazily on the first store call. Its update events carry an empty body, so
   * listeners must fetch fresh state themselves.
   */
  private val billing by lazy {
    ArflowPlayBilling(
      context = context.applicationContext,
      consumableDidUpdate = {
        sendEvent("onStoreConsumablesUpdated", emptyMap<String, Any?>())
      },
      entitlementDidUpdate = {
        sendEvent("onStoreEntitlementsUpdated", emptyMap<String, Any?>())
      },
    )
  }
  /**
   * The transport is created on first transfer or cancel. Every event it emits is forwarded under
   * its own name.
   */
  private val sadoshiTransport by lazy {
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
    Function("defaultPipeline") { IOS_DEFAULT_PIPELINE }
    Function("initialPreset") { ArflowAndroidSettings.initialPreset(appContext) }
    // Enabled by launch flag or by a marker file in the cache directory.
    Function("previewDiagnosticsEnabled") {
      // The launch flag is checked first. The marker file is only consulted when the flag is
      // false.
      appContext.launchBool("ARFLOW_PREVIEW_LOG_STATS", "previewDiagnostics") ||
        File(context.cacheDir, "arflow-preview-diagnostics.enabled").exists()
    }
    Function("previewDiagnosticsPath") {
      File(context.cacheDir, "arflow-preview-diagnostics.jsonl").absolutePath
    }
    Function("recordPreviewDiagnostic") { line: String ->
      val file = File(context.cacheDir, "arflow-preview-diagnostics.jsonl")
      // The cache directory can be cleared at runtime, so it is recreated before appending.
      file.parentFile?.mkdirs()
      // One record per line in JSONL. A line with embedded newlines would split into several
      // records.
      file.appendText(line + "\n")
    }

    // ── Preview + detection + frame handoff ────────────────────────────────────
    AsyncFunction("startPreviewAsync") Coroutine { uri: String, options: Map<String, Any?>? ->
      val previewId = "preview-${java.util.UUID.randomUUID()}"
      val engine = ArflowAndroidPreviewEngine(
        context = context,
        previewId = previewId,
        uri = uri,
        options = options,
        onReady = { sendEvent("onPreviewReady", mapOf("previewId" to previewId)) },
        onFrame = { dict -> sendEvent("onPreviewFrame", dict) },
        onError = { message -> sendEvent("onPreviewError", mapOf("message" to message)) },
      )
      // start() runs before the engine is stored. If it throws, nothing is registered and the call
      // rejects. Until it returns, calls that use this id find no engine.
      engine.start()
      previewEngines[previewId] = engine
      mapOf("previewId" to previewId)
    }

    // Removing before stopping makes a repeated or unknown id a no-op, and each engine is stopped
    // at most once.
    Function("stopPreview") { previewId: String ->
      previewEngines.remove(previewId)?.stop()
    }

    // Unknown or already stopped ids are silently ignored here and in the setters and seek below.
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

    Function("releasePreviewFrame") { handle: Map<String, Any?> ->
      ArflowAndroidHandleStore.release(handle)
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

    AsyncFunction("beginRenderedExportAsync") Coroutine { outputPath: String, options: Map<String, Any?>? ->
      ArflowAndroidRenderedExportStore.beginSession(
        context = context,
        outputPath = outputPath,
        options = options,
      )
    }

    AsyncFunction("sourceFrameForExportAsync") Coroutine { previewId: String, frameIndex: Int, maxEdge: Double ->
      ArflowAndroidRenderedExportStore.sourceFrame(previewId, frameIndex, maxEdge)
    }

    AsyncFunction("sourceFrameImageForExportAsync") Coroutine { previewId: String, maxEdge: Double ->
      ArflowAndroidRenderedExportStore.sourceFrameImage(previewId, maxEdge)
    }

    AsyncFunction("appendRenderedExportFrameAsync") Coroutine { sessionId: String, frameIndex: Int, jpegPath: String ->
      ArflowAndroidRenderedExportStore.appendFrame(
        sessionId = sessionId,
        frameIndex = frameIndex,
        jpegPath = jpegPath,
      )
    }

    AsyncFunction("appendRenderedExportFramePixelsAsync") Coroutine { sessionId: String, frameIndex: Int, pixels: ByteArray, size: Int ->
      ArflowAndroidRenderedExportStore.appendFramePixels(
        sessionId = sessionId,
        frameIndex = frameIndex,
        pixels = pixels,
        size = size,
      )
    }

    AsyncFunction("finishRenderedExportAsync") Coroutine { sessionId: String ->
      ArflowAndroidRenderedExportStore.finishSession(sessionId)
    }

    AsyncFunction("cancelRenderedExportAsync") Coroutine { sessionId: String ->
      ArflowAndroidRenderedExportStore.cancelSession(sessionId)
    }

    AsyncFunction("saveVideoToLibraryAsync") Coroutine { exportedPath: String ->
      ArflowAndroidExporter.saveVideoToDocuments(context, exportedPath)
    }

    AsyncFunction("sadoshiTransferAsync") Coroutine { operation: String, requestId: String, path: String, host: String, extra: String ->
      sadoshiTransport.transfer(operation, requestId, path, host, extra)
    }

    AsyncFunction("cancelSadoshiTransferAsync") { requestId: String ->
      sadoshiTransport.cancel(requestId)
    }

    // ── Memory snapshot for the profiler ──────────────────────────────────────
    AsyncFunction("profilerMemorySnapshotAsync") {
      ArflowAndroidMemorySnapshot.capture(context)
    }

    // ── Google Play Billing ───────────────────────────────────────────────────
    AsyncFunction("fetchStoreProductsAsync") Coroutine { productIds: List<String> -> billing.fetchProducts(productIds) }
    AsyncFunction("purchaseStoreProductAsync") Coroutine { productId: String -> billing.purchaseProduct(productId) }
    AsyncFunction("getAvailableEntitlementsAsync") Coroutine { -> billing.entitlements() }
    // Restore returns the same result as getAvailableEntitlementsAsync.
    AsyncFunction("restoreStorePurchasesAsync") Coroutine { -> billing.entitlements() }
    AsyncFunction("isBillingAvailableAsync") Coroutine { -> billing.isAvailable() }
    // -- Store diagnostics and consumable backlog ------------------------------------
    AsyncFunction("getBillingDiagnosticsAsync") Coroutine { -> billing.diagnostics() }
    AsyncFunction("getUnfinishedConsumablesAsync") Coroutine { -> billing.unfinishedConsumables() }
    AsyncFunction("finishConsumableAsync") Coroutine { productId: String -> billing.finishConsumable(productId) }
    AsyncFunction("getPendingRevenueTransactionsAsync") { billing.pendingRevenue() }
    AsyncFunction("clearPendingRevenueTransactionsAsync") { ids: List<String> -> billing.clearPendingRevenue(ids) }
    AsyncFunction("readLegacySadoshiBalanceAsync") Coroutine { ->
      billing.readLegacySadoshiBalance()
    }
    AsyncFunction("clearLegacySadoshiBalanceAsync") Coroutine { ->
      billing.clearLegacySadoshiBalance()
    }

    // Opens Play's redemption page, preferring the Play Store app when installed.
    AsyncFunction("presentCodeRedemptionAsync") {
      // This runs on the main queue because it needs the current activity. Without one the call
      // rejects with MissingActivity.
      val activity = appContext.currentActivity ?: throw Exceptions.MissingActivity()
      val uri = Uri.parse("https://play.google.com/redeem")
      // The Play Store app is tried first. If it is absent, the unpinned intent lets any handler,
      // such as a browser, open the page. If nothing handles it either, the second startActivity
      // throws.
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
      val d = android.os.Build.DEVICE ?: ""
      // These are case-sensitive substring matches. An empty DEVICE matches none of them and
      // reports false.
      d.contains("sdk") || d.contains("generic") || d.contains("emu")
    }

    Function("isTestBuild") {
      // A test build is debuggable or has no recorded installer (e.g. sideloaded).
      val isDebuggable = (context.applicationInfo.flags and
        android.content.pm.ApplicationInfo.FLAG_DEBUGGABLE) != 0

      // Any failure, such as an unknown package name, yields null, and null counts as a test build
      // below.
      val installer = try {
        // getInstallSourceInfo exists from API 30. Older releases fall back to the deprecated
        // lookup.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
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

    OnDestroy {
      // runCatching keeps one failing engine from blocking the others and the cleanup that
      // follows.
      previewEngines.values.forEach { engine ->
        runCatching { engine.stop() }
      }
      // The map is cleared even when a stop failed, so no engine outlives the module.
      previewEngines.clear()
      ArflowAndroidRenderedExportStore.cancelAll()
      ArflowAndroidHandleStore.releaseAllFrames()
    }
  }

  /**
   * This is resolved on each use and throws AppContextLost once the React context is gone, so
   * every call that touches context fails the same way.
   */
  private val context: Context
    get() = appContext.reactContext ?: throw Exceptions.AppContextLost()
}
