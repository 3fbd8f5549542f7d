/*
 * Keeps export sessions in a concurrent map keyed by session id: begin builds and registers a
 * session, the frame calls reach it by id, and finish or cancel removes it. Every call except
 * cancelAll runs on the default dispatcher, and lookups of an unknown id throw
 * IllegalStateException, except in cancel, which ignores them.
 */
package expo.modules.arflowpipeline

import android.content.Context
import java.util.concurrent.ConcurrentHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object ArflowAndroidRenderedExportStore {
  /**
   * A concurrent map, because calls from several coroutines can read and change it at once.
   */
  private val sessions = ConcurrentHashMap<String, ArflowAndroidRenderedExportSession>()

  suspend fun begin(
    context: Context,
    sourceUri: String,
    maxDimension: Double? = null,
    detectionSpec: Map<String, Any?>? = null,
    startSeconds: Double? = null,
    endSeconds: Double? = null
  ): Map<String, Any?> = withContext(Dispatchers.Default) {
    val retriever = mediaRetriever(context, sourceUri)
    // If timing fails, no session owns the retriever yet, so it is released here before the error
    // is rethrown.
    val timing = try {
      timing(context, sourceUri, retriever, maxDimension)
    } catch (error: Throwable) {
      retriever.release()
      throw error
    }
    // A second timing without maxDimension is computed only when a detection spec is given;
    // otherwise detectionTiming and detector are both null.
    val detectionTiming = detectionSpec?.let { timing(context, sourceUri, retriever) }
    val detector = detectionSpec?.let(::ArflowAndroidFrameDetector)
    val trim = ArflowExportTrim.of(startSeconds, endSeconds, timing)
    val session = ArflowAndroidRenderedExportSession(
      context = context,
      sourceUri = sourceUri,
      retriever = retriever,
      timing = timing,
      detector = detector,
      detectionTiming = detectionTiming,
      trim = trim
    )
    sessions[session.sessionId] = session
    session.start()
  }

  suspend fun sourceFrameImage(sessionId: String, timestamp: Double): String = withContext(Dispatchers.Default) {
    val session = sessions[sessionId]
      ?: throw IllegalStateException("Missing rendered export session $sessionId")
    session.sourceFrameImage(timestamp)
  }

  suspend fun sourceFrame(sessionId: String, frameIndex: Int, timestamp: Double): Map<String, Any?> = withContext(Dispatchers.Default) {
    val session = sessions[sessionId]
      ?: throw IllegalStateException("Missing rendered export session $sessionId")
    session.sourceFrame(frameIndex, timestamp)
  }

  suspend fun appendFrame(sessionId: String, frameIndex: Int, renderedFrameBase64: String) = withContext(Dispatchers.Default) {
    val session = sessions[sessionId]
      ?: throw IllegalStateException("Missing rendered export session $sessionId")
    session.appendFrame(frameIndex, renderedFrameBase64)
  }

  suspend fun appendFramePixels(sessionId: String, frameIndex: Int, pixels: ByteArray, bytesPerRow: Int) = withContext(Dispatchers.Default) {
    val session = sessions[sessionId]
      ?: throw IllegalStateException("Missing rendered export session $sessionId")
    session.appendFramePixels(frameIndex, pixels, bytesPerRow)
  }

  suspend fun finish(sessionId: String): Map<String, Any?> = withContext(Dispatchers.Default) {
    // The session is removed before finish runs, so the id cannot be reused even if finish throws.
    val session = sessions.remove(sessionId)
      ?: throw IllegalStateException("Missing rendered export session $sessionId")
    session.finish()
  }

  suspend fun cancel(sessionId: String) = withContext(Dispatchers.Default) {
    sessions.remove(sessionId)?.cancel()
  }

  fun cancelAll() {
    // Keys are copied first, and remove returns a session to only one caller, so a session that
    // cancel removes at the same time is not cancelled twice.
    sessions.keys.toList().forEach { sessionId ->
      sessions.remove(sessionId)?.cancel()
    }
  }
}
