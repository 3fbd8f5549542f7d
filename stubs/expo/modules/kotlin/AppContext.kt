// Stand-in for the Expo module runtime (expo.modules.kotlin), the host that loads this module. Its
// npm package is Gradle and JSI source that can't run here; this plain host keeps what the module
// calls.
package expo.modules.kotlin

import android.app.Activity
import android.content.Context

/** What the host hands the module: the app's context and the activity on screen, if any. */
class AppContext(
  val reactContext: Context?,
  var currentActivity: Activity? = null,
)
