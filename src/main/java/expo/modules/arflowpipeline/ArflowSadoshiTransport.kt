/*
 * Uploads a local file as a POST body and streams the response body into another local file,
 * reporting progress through the sendEvent callback. transfer runs on the IO dispatcher and
 * registers its call in calls under the jobId while it runs, so cancel can abort it from another
 * thread. The entry is removed when transfer ends, whether it succeeds or fails. Upload progress,
 * received byte counts and IO errors are emitted as named events keyed by jobId.
 */
package expo.modules.arflowpipeline

import android.net.Uri
import android.os.SystemClock
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import okhttp3.Call
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.asRequestBody

internal class ArflowSadoshiTransport(
  private val sendEvent: (String, Map<String, Any?>) -> Unit
) {
  /**
   * A call timeout of 0 means no overall limit, so a long transfer is bounded only by the
   * per-phase connect, read and write timeouts.
   */
  private val client = OkHttpClient.Builder()
    .connectTimeout(60, TimeUnit.SECONDS)
    .readTimeout(300, TimeUnit.SECONDS)
    .writeTimeout(300, TimeUnit.SECONDS)
    .callTimeout(0, TimeUnit.SECONDS)
    .build()

  /**
   * Shared by transfer and cancel, which may run on different threads.
   */
  private val calls = ConcurrentHashMap<String, Call>()

  suspend fun transfer(
    jobId: String,
    url: String,
    bodyFileUri: String,
    contentType: String,
    sinkFileUri: String
  ): Int = withContext(Dispatchers.IO) {
    val bodyFile = fileFromUri(bodyFileUri)
    val sinkFile = fileFromUri(sinkFileUri)
    val mediaType = contentType.toMediaTypeOrNull()
    var lastEvent = 0L
    // With total = 1000 and sent = 1000, the range check passes whatever the timing. A total of 0
    // or -1 never passes it, so those uploads rely on the 250 ms gap alone.
    val body = CountingRequestBody(bodyFile.asRequestBody(mediaType)) { sent, total ->
      val now = SystemClock.elapsedRealtime()
      // Always report once the whole body has been sent, otherwise throttle.
      if (total in 1..sent || now - lastEvent >= 250L) {
        lastEvent = now
        sendEvent(
          "onSadoshiUploadProgress",
          mapOf("jobId" to jobId, "sent" to sent, "total" to total)
        )
      }
    }
    val request = Request.Builder()
      .url(url)
      .post(body)
      .header("Accept", "text/plain")
      .build()
    val call = client.newCall(request)
    calls[jobId] = call
    try {
      // use closes the response. response.code becomes the return value for any status, and the
      // body is written to the sink even for error codes.
      call.execute().use { response ->
        val source = response.body?.byteStream() ?: throw IOException("Sadoshi response had no body")
        var received = 0L
        var lastReceivedEvent = 0L
        // false truncates an existing sink file instead of appending to it.
        FileOutputStream(sinkFile, false).use { output ->
          val buffer = ByteArray(64 * 1024)
          while (true) {
            val read = source.read(buffer)
            if (read < 0) break
            output.write(buffer, 0, read)
            received += read
            val now = SystemClock.elapsedRealtime()
            // lastReceivedEvent starts at 0, so the first chunk normally triggers an event.
            if (now - lastReceivedEvent >= 250L) {
              lastReceivedEvent = now
              sendEvent(
                "onSadoshiBytesReceived",
                mapOf("jobId" to jobId, "bytes" to received)
              )
            }
          }
          output.flush()
          // This always reports the final count, even when the last chunks were throttled.
          sendEvent(
            "onSadoshiBytesReceived",
            mapOf("jobId" to jobId, "bytes" to received)
          )
        }
        response.code
      }
    } catch (e: IOException) {
      sendEvent(
        "onSadoshiTransferError",
        mapOf("jobId" to jobId, "message" to (e.message ?: "Sadoshi transfer failed"))
      )
      throw e
    } finally {
      // Removing the entry here makes a later cancel for this jobId do nothing.
      calls.remove(jobId)
    }
  }

  fun cancel(jobId: String) {
    calls.remove(jobId)?.cancel()
  }

  private fun fileFromUri(uri: String): File {
    val path = Uri.parse(uri).path
    return File(path ?: uri.removePrefix("file://"))
  }
}
