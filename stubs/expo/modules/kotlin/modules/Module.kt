// Stand-in for the Expo module runtime (expo.modules.kotlin.modules), the host that loads this
// module. Its npm package is Gradle and JSI source that can't run here. This plain host keeps each
// function of the definition by name, calls it with an argument array (async ones as coroutines,
// MAIN-queue ones on the main looper), hands sendEvent to the listener that the host sets, and runs
// OnDestroy when the host destroys the module.
package expo.modules.kotlin.modules

import expo.modules.kotlin.AppContext
import expo.modules.kotlin.functions.AsyncFunctionBuilder
import expo.modules.kotlin.functions.ModuleFunction
import expo.modules.kotlin.functions.Queues
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel

abstract class Module {
  /** Set by the host before it reads the definition. */
  lateinit var appContext: AppContext

  /** The host's receiver for the module's events. */
  var eventListener: ((String, Map<String, Any?>?) -> Unit)? = null

  fun sendEvent(name: String, body: Map<String, Any?>? = null) {
    eventListener?.invoke(name, body)
  }

  abstract fun definition(): ModuleDefinitionData
}

fun Module.ModuleDefinition(block: ModuleDefinitionBuilder.() -> Unit): ModuleDefinitionData =
  ModuleDefinitionBuilder().apply(block).build()

class ModuleDefinitionBuilder {
  private var name = ""
  private val events = mutableListOf<String>()
  private val functions = linkedMapOf<String, Pair<Boolean, ModuleFunction>>()
  private var onDestroy: () -> Unit = {}

  fun Name(name: String) {
    this.name = name
  }

  fun Events(vararg names: String) {
    events += names
  }

  fun OnDestroy(body: () -> Unit) {
    onDestroy = body
  }

  fun register(name: String, async: Boolean, body: suspend (Array<out Any?>) -> Any?): ModuleFunction =
    ModuleFunction(name, body).also { functions[name] = async to it }

  fun Function(name: String, body: () -> Any?): ModuleFunction = register(name, false) { body() }

  inline fun <reified P0, R> Function(name: String, crossinline body: (P0) -> R): ModuleFunction =
    register(name, false) { a -> body(argument(a, 0)) }

  inline fun <reified P0, reified P1, R> Function(name: String, crossinline body: (P0, P1) -> R): ModuleFunction =
    register(name, false) { a -> body(argument(a, 0), argument(a, 1)) }

  fun AsyncFunction(name: String): AsyncFunctionBuilder = AsyncFunctionBuilder(this, name)

  fun AsyncFunction(name: String, body: () -> Any?): ModuleFunction = register(name, true) { body() }

  inline fun <reified P0, R> AsyncFunction(name: String, crossinline body: (P0) -> R): ModuleFunction =
    register(name, true) { a -> body(argument(a, 0)) }

  fun build() = ModuleDefinitionData(name, events.toList(), functions.toMap(), onDestroy)
}

/** The definition as the host reads it. */
class ModuleDefinitionData(
  val name: String,
  val eventNames: List<String>,
  private val functions: Map<String, Pair<Boolean, ModuleFunction>>,
  private val onDestroy: () -> Unit,
) {
  private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

  /**
   * Calls a function as the host does. A sync function runs at once on the caller's thread; an
   * async one runs as a coroutine, on the main looper for the MAIN queue, so a caller on the main
   * thread keeps that looper running until the result is there.
   */
  fun call(name: String, args: List<Any?> = emptyList()): Deferred<Any?> {
    val (async, function) = functions[name] ?: throw IllegalArgumentException("Unknown function: $name")
    val argArray = args.toTypedArray()
    return when {
      !async -> scope.async(Dispatchers.Unconfined, CoroutineStart.UNDISPATCHED) { function.body(argArray) }
      function.queue == Queues.MAIN -> scope.async(Dispatchers.Main) { function.body(argArray) }
      else -> scope.async { function.body(argArray) }
    }
  }

  /** The host destroys the module: OnDestroy runs and pending calls are cancelled. */
  fun destroy() {
    try {
      onDestroy()
    } finally {
      scope.cancel()
    }
  }
}

/** Converts a host value (JSON numbers, lists) to the parameter's declared type. */
fun convertArgument(value: Any?, type: KType): Any? = when {
  value == null -> null
  type.classifier == Int::class -> (value as Number).toInt()
  type.classifier == Long::class -> (value as Number).toLong()
  type.classifier == Double::class -> (value as Number).toDouble()
  type.classifier == ByteArray::class && value is List<*> ->
    ByteArray(value.size) { (value[it] as Number).toByte() }
  else -> value
}

@Suppress("UNCHECKED_CAST")
inline fun <reified T> argument(args: Array<out Any?>, index: Int): T =
  convertArgument(args.getOrNull(index), typeOf<T>()) as T
