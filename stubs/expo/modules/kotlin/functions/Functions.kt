// Stand-in for the Expo module runtime's function builders (expo.modules.kotlin.functions): an
// async function is kept by name and run by the host as a coroutine, on the main looper when it
// asks for the MAIN queue.
package expo.modules.kotlin.functions

import expo.modules.kotlin.modules.ModuleDefinitionBuilder
import expo.modules.kotlin.modules.argument

enum class Queues { DEFAULT, MAIN }

/** One registered function: its body takes the host's argument array. */
class ModuleFunction(
  val name: String,
  val body: suspend (Array<out Any?>) -> Any?,
) {
  var queue: Queues = Queues.DEFAULT
    private set

  fun runOnQueue(queue: Queues): ModuleFunction = apply { this.queue = queue }
}

/** What `AsyncFunction(name)` gives: `Coroutine` registers its suspending body under that name. */
class AsyncFunctionBuilder(val builder: ModuleDefinitionBuilder, val name: String) {
  fun register(body: suspend (Array<out Any?>) -> Any?): ModuleFunction = builder.register(name, true, body)
}

infix fun <R> AsyncFunctionBuilder.Coroutine(body: suspend () -> R): ModuleFunction =
  register { body() }

inline infix fun <reified P0, R> AsyncFunctionBuilder.Coroutine(
  crossinline body: suspend (P0) -> R,
): ModuleFunction = register { a -> body(argument(a, 0)) }

inline infix fun <reified P0, reified P1, R> AsyncFunctionBuilder.Coroutine(
  crossinline body: suspend (P0, P1) -> R,
): ModuleFunction = register { a -> body(argument(a, 0), argument(a, 1)) }

inline infix fun <reified P0, reified P1, reified P2, R> AsyncFunctionBuilder.Coroutine(
  crossinline body: suspend (P0, P1, P2) -> R,
): ModuleFunction = register { a -> body(argument(a, 0), argument(a, 1), argument(a, 2)) }

inline infix fun <reified P0, reified P1, reified P2, reified P3, R> AsyncFunctionBuilder.Coroutine(
  crossinline body: suspend (P0, P1, P2, P3) -> R,
): ModuleFunction = register { a -> body(argument(a, 0), argument(a, 1), argument(a, 2), argument(a, 3)) }

inline infix fun <reified P0, reified P1, reified P2, reified P3, reified P4, R> AsyncFunctionBuilder.Coroutine(
  crossinline body: suspend (P0, P1, P2, P3, P4) -> R,
): ModuleFunction = register { a ->
  body(argument(a, 0), argument(a, 1), argument(a, 2), argument(a, 3), argument(a, 4))
}
