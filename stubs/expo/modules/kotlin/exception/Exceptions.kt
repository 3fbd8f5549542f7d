// Stand-in for the Expo module runtime's exceptions (expo.modules.kotlin.exception): the host
// rejects a call with the thrown exception's message.
package expo.modules.kotlin.exception

object Exceptions {
  class MissingActivity : Exception("The current activity is no longer available")

  class AppContextLost : Exception("The react context has been lost")
}
