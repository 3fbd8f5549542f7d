/*
 * Checks the module's device and diagnostics functions through ModuleHost under Robolectric. Each
 * test changes one piece of shadowed device state and then calls the function by name: the device
 * name, the app's debuggable flag and install source, marker files in the cache directory, or the
 * current activity's launch extras. JUnit builds a new instance for each test, so every test gets
 * its own host.
 */
package expo.modules.arflowpipeline

import android.app.Activity
import android.content.Intent
import android.content.pm.ApplicationInfo
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBuild
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class DeviceJobsTest {
  private val app = RuntimeEnvironment.getApplication()
  private val host = ModuleHost()

  @Test
  fun isSimulatorFollowsTheDeviceName() {
    // The device name is set just before each call, so the map pairs every name with the answer
    // given while that name was current. The empty name shows that an unset device counts as a
    // real one.
    val answers = listOf("generic_x86", "sdk_gphone64_arm64", "emu64a", "oriole", "").associateWith {
      ShadowBuild.setDevice(it)
      host.call("isSimulator")
    }
    assertEquals(mapOf("generic_x86" to true, "sdk_gphone64_arm64" to true, "emu64a" to true, "oriole" to false, "" to false), answers)
  }

  @Test
  fun isTestBuildIsDebuggableOrWithoutInstaller() {
    fun testBuild(debuggable: Boolean, installer: String?): Any? {
      // Setting flags to 0 clears every flag, not only FLAG_DEBUGGABLE, so each case starts from a
      // known state.
      app.applicationInfo.flags = if (debuggable) ApplicationInfo.FLAG_DEBUGGABLE else 0
      // The installer is passed as both install-source package names; null leaves no installer on
      // record.
      shadowOf(app.packageManager).setInstallSourceInfo(app.packageName, installer, installer)
      return host.call("isTestBuild")
    }
    assertEquals(false, testBuild(debuggable = false, installer = "com.android.vending"))
    assertEquals(true, testBuild(debuggable = true, installer = "com.android.vending"))
    // A missing installer is enough to make a test build, even when the app is not debuggable.
    assertEquals(true, testBuild(debuggable = false, installer = null))
  }

  @Test
  fun theFixedFlagsStayAsWrittenAndLogToConsoleLogs() {
    assertEquals(listOf(false, false, false), listOf("isTestFlight", "previewInlineDetectionSupported", "supportsInlineExportDetection").map { host.call(it) })
    host.call("logToConsole", "hello from js")
    // single() also checks that exactly one line was logged under the tag.
    assertEquals("hello from js", ShadowLog.getLogsForTag("ArflowPipeline").single().msg)
  }

  @Test
  fun diagnosticsFollowTheMarkerFileAndAppendOneLinePerRecord() {
    val path = host.call("previewDiagnosticsPath") as String
    assertEquals(File(app.cacheDir, "arflow-preview-diagnostics.jsonl").absolutePath, path)
    assertEquals(false, host.call("previewDiagnosticsEnabled"))
    // The marker's content does not matter; an empty file is enough to turn diagnostics on.
    File(app.cacheDir, "arflow-preview-diagnostics.enabled").writeText("")
    assertEquals(true, host.call("previewDiagnosticsEnabled"))

    // Deleting the whole cache directory shows that recording creates the file's missing directory
    // before it appends.
    app.cacheDir.deleteRecursively()
    host.call("recordPreviewDiagnostic", """{"a":1}""")
    host.call("recordPreviewDiagnostic", """{"b":2}""")
    // Two calls give two lines in call order, so each record is appended rather than overwriting
    // the file.
    assertEquals(listOf("""{"a":1}""", """{"b":2}"""), File(path).readLines())
  }

  @Test
  fun theLaunchFlagAlsoEnablesDiagnostics() {
    // The extra is the string "on", not a boolean. The host's activity is swapped after the host
    // is built, so the function reads it at call time.
    val intent = Intent().putExtra("previewDiagnostics", "on")
    host.appContext.currentActivity = Robolectric.buildActivity(Activity::class.java, intent).setup().get()
    assertEquals(true, host.call("previewDiagnosticsEnabled"))
  }
}
