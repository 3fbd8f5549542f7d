/*
 * Runs the transfer call against a loopback HTTP server started for each test, which records every
 * request's method, Content-Type and Accept headers and body. Paths choose the answer: "/hold"
 * blocks until the release latch opens or 15 seconds pass, "/missing" answers 404 with "not here",
 * and any other path gets 300,000 bytes of 'a'. Tests check the returned status, the sink file and
 * the upload, byte and error events. Tear-down opens the latch before stopping the server.
 */
package expo.modules.arflowpipeline

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TransferJobTest {
  private val dir = RuntimeEnvironment.getApplication().cacheDir.apply { mkdirs() }
  /**
   * 200,000 bytes in a repeating 0..250 pattern, so a dropped or reordered chunk shows up in the
   * byte comparison.
   */
  private val body = File(dir, "body.bin").apply { writeBytes(ByteArray(200_000) { (it % 251).toByte() }) }
  /**
   * Starting with longer text proves the sink is replaced: the 404 test expects exactly "not
   * here".
   */
  private val sink = File(dir, "sink.txt").apply { writeText("old contents that are longer than the answer") }
  /**
   * The handler runs on the server's threads, so requests go in a thread-safe list.
   */
  private val requests = CopyOnWriteArrayList<Triple<String, Map<String, String?>, ByteArray>>()
  private val release = CountDownLatch(1)
  /**
   * Port 0 lets the system pick a free port, which base then reads back.
   */
  private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
    createContext("/") { ex: HttpExchange ->
      val bytes = ex.requestBody.readBytes()
      requests += Triple(ex.requestMethod, listOf("Content-Type", "Accept").associateWith { ex.requestHeaders.getFirst(it) }, bytes)
      if (ex.requestURI.path == "/hold") release.await(15, TimeUnit.SECONDS)
      val answer = if (ex.requestURI.path == "/missing") "not here".toByteArray() else ByteArray(300_000) { 'a'.code.toByte() }
      ex.sendResponseHeaders(if (ex.requestURI.path == "/missing") 404 else 200, answer.size.toLong())
      ex.responseBody.use { it.write(answer) }
    }
    start()
  }
  private val base = "http://127.0.0.1:${server.address.port}"
  private val host = ModuleHost()

  @After
  fun tearDown() {
    // Opening the latch first lets a held "/hold" handler return at once instead of waiting out
    // its 15 seconds.
    release.countDown()
    server.stop(0)
  }

  @Test
  fun transferPostsTheBodyFileAndWritesTheAnswerToTheSink() {
    val status = host.call("sadoshiTransferAsync", "job1", "$base/up", "file://${body.path}", "application/octet-stream", "file://${sink.path}")
    assertEquals(200, status)
    val (method, headers, sent) = requests.single()
    assertEquals("POST", method)
    assertEquals(mapOf("Content-Type" to "application/octet-stream", "Accept" to "text/plain"), headers)
    assertArrayEquals(body.readBytes(), sent)
    assertEquals(300_000L, sink.length())
    val progress = host.events("onSadoshiUploadProgress").last()
    // The last progress event should report the whole 200,000-byte body as sent.
    assertEquals(mapOf("jobId" to "job1", "sent" to 200_000L, "total" to 200_000L), progress)
    assertEquals(mapOf("jobId" to "job1", "bytes" to 300_000L), host.events("onSadoshiBytesReceived").last())
  }

  @Test
  fun anErrorStatusIsReturnedWithItsBodyAndPlainPathsWork() {
    val status = host.call("sadoshiTransferAsync", "job2", "$base/missing", body.path, "text/plain", sink.path)
    assertEquals(404, status)
    assertEquals("not here", sink.readText())
    // An HTTP error status is returned as the result, not raised as a transfer error event.
    assertTrue(host.events("onSadoshiTransferError").isEmpty())
  }

  @Test
  fun cancellingAnInFlightTransferRejectsItWithAnErrorEvent() {
    val deferred = host.definition.call("sadoshiTransferAsync", listOf("job3", "$base/hold", body.path, "text/plain", sink.path))
    // Waiting until the server has the request makes the cancel hit a transfer that is in flight.
    host.pumpUntil(10_000) { requests.isNotEmpty() }
    host.call("cancelSadoshiTransferAsync", "job3")
    host.pumpUntil(10_000) { deferred.isCompleted }
    assertTrue(deferred.getCompletionExceptionOrNull() != null)
    assertEquals("job3", host.events("onSadoshiTransferError").first()["jobId"])
  }

  @Test
  fun aRefusedConnectionRejectsWithAnErrorEvent() {
    // The socket is closed as soon as its port is read, so nothing listens there and the
    // connection is refused.
    val port = ServerSocket(0, 1, InetAddress.getLoopbackAddress()).use { it.localPort }
    val result = runCatching { host.call("sadoshiTransferAsync", "job4", "http://127.0.0.1:$port/", body.path, "text/plain", sink.path) }
    assertTrue(result.isFailure)
    assertEquals("job4", host.events("onSadoshiTransferError").single()["jobId"])
  }
}
