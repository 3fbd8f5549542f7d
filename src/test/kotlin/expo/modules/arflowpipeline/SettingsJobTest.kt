/*
 * Checks the two settings functions: the default pipeline's values, and the preset read from the
 * current activity's launch intent extras.
 */
package expo.modules.arflowpipeline

import android.app.Activity
import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SettingsJobTest {
  @Test
  fun defaultPipelineGivesTheAndroidDefaults() {
    @Suppress("UNCHECKED_CAST")
    val pipeline = ModuleHost().call("defaultPipeline") as Map<String, Any?>
    assertEquals("Android default", pipeline["name"])
    assertEquals("color", pipeline["detectionMode"])
    assertEquals(60, (pipeline["colorRange"] as Map<*, *>)["hueMin"])
  }

  @Test
  fun initialPresetReadsTheLaunchExtras() {
    val host = ModuleHost()
    // The host's own activity has no extras, so the preset is an empty map.
    assertEquals(emptyMap<String, Any?>(), host.call("initialPreset"))

    val intent = Intent()
      .putExtra("sourceUri", "file:///sdcard/in.mp4")
      .putExtra("effects", "background")
      .putExtra("detectionMode", "Motion")
      .putExtra("motionThreshold", "0.4")
    // The current activity is swapped after the host is built, so initialPreset reads the activity
    // at call time.
    host.appContext.currentActivity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
    val preset = host.call("initialPreset") as Map<*, *>
    assertEquals("file:///sdcard/in.mp4", preset["sourceUri"])
    assertEquals("background", preset["effects"])
    // "Motion" comes back in lower case, the string "0.4" as a Double, and replace is false
    // although no extra set it.
    assertEquals("motion", preset["detectionMode"])
    assertEquals(0.4, preset["motionThreshold"])
    assertEquals(false, preset["replace"])
  }
}
