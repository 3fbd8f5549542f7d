/*
 * Reports upload progress by putting a counting sink between the delegate body and the real sink.
 * Each write adds its byte count to a running total and calls onProgress with that total and the
 * delegate's contentLength.
 */
package expo.modules.arflowpipeline

import okhttp3.MediaType
import okhttp3.RequestBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSink
import okio.buffer

/**
 * Wraps a request body and reports (sent, total) bytes to onProgress as they are written.
 */
internal class CountingRequestBody(
  private val delegate: RequestBody,
  private val onProgress: (Long, Long) -> Unit,
) : RequestBody() {
  override fun contentType(): MediaType? = delegate.contentType()

  override fun contentLength(): Long = delegate.contentLength()

  override fun writeTo(sink: BufferedSink) {
    val total = contentLength()
    var sent = 0L
    val counting = object : ForwardingSink(sink) {
      override fun write(source: Buffer, byteCount: Long) {
        super.write(source, byteCount)
        // sent only grows after the downstream write returns, so a failing write is never counted.
        sent += byteCount
        onProgress(sent, total)
      }
    }.buffer()
    delegate.writeTo(counting)
    // Bytes still held in the buffer reach the counter only on flush, so the last callback comes
    // after this line.
    counting.flush()
  }
}
