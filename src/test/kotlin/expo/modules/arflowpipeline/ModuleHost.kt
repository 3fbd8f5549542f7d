package expo.modules.arflowpipeline

import android.app.Activity
import android.os.Looper
import expo.modules.kotlin.AppContext
import expo.modules.kotlin.modules.ModuleDefinitionData
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Plays the Expo host under Robolectric: builds the AppContext, the module and its definition,
 * calls functions by name and keeps every event the module sends.
 */
class ModuleHost(withActivity: Boolean = true) {
  val activity: Activity? = if (withActivity) Robolectric.buildActivity(Activity::class.java).setup().get() else null
  val appContext = AppContext(RuntimeEnvironment.getApplication(), activity)
  val events = CopyOnWriteArrayList<Pair<String, Map<String, Any?>?>>()
  val module = ArflowPipelineModule().also {
    it.appContext = appContext
    it.eventListener = { name, body -> events.add(name to body) }
  }
  val definition: ModuleDefinitionData = module.definition()

  /** Calls [name] and waits for its result, keeping the main looper running meanwhile. */
  fun call(name: String, vararg args: Any?, timeoutMs: Long = 20_000): Any? {
    val deferred = definition.call(name, args.toList())
    pumpUntil(timeoutMs) { deferred.isCompleted }
    return runBlocking { deferred.await() }
  }

  /** Runs the main looper until [done] holds, failing after [timeoutMs]. */
  fun pumpUntil(timeoutMs: Long = 20_000, done: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (!done()) {
      check(System.currentTimeMillis() < deadline) { "timed out" }
      shadowOf(Looper.getMainLooper()).idle()
      Thread.sleep(2)
    }
  }

  fun events(name: String): List<Map<String, Any?>> = events.filter { it.first == name }.map { it.second.orEmpty() }

  fun destroy() = definition.destroy()
}
