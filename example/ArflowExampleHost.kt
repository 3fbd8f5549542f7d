package expo.modules.arflowpipeline

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The host's part, run under Robolectric: calls the function named by -Dcall (default
 * defaultPipeline) with the JSON array in -Dargs and prints the result and every event as JSON.
 */
@RunWith(RobolectricTestRunner::class)
class ArflowExampleHost {
  @Test
  fun run() {
    val host = ModuleHost()
    host.module.eventListener = { name, body -> println("event $name ${JSONObject.wrap(body)}") }
    val args = JSONArray(System.getProperty("args", "[]"))
    val result = host.call(System.getProperty("call", "defaultPipeline"), *Array(args.length()) { plain(args.get(it)) })
    println("result ${JSONObject.wrap(result) ?: "null"}")
    host.destroy()
  }

  private fun plain(value: Any?): Any? = when (value) {
    is JSONObject -> value.keys().asSequence().associateWith { plain(value.get(it)) }
    is JSONArray -> List(value.length()) { plain(value.get(it)) }
    JSONObject.NULL -> null
    else -> value
  }
}
