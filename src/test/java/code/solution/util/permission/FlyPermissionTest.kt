/*
 * Drives the camera-permission flow from end to end. A request for an ungranted permission starts
 * FlyPermissionRequestActivity, and the tests build that activity from its intent, press through
 * its guide dialog, and hand back the system result themselves. A grant reaches the success
 * callback. A denial shows the dialog again, and its ok then reports failure and opens the app's
 * details settings. Recreating the activity on rotation must keep the pending request and both
 * callbacks, and a permission that is already held succeeds at once without any dialog.
 */
package code.solution.util.permission

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.provider.Settings
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.netease.intelligent.AppTestRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(AppTestRunner::class)
class FlyPermissionTest {
    private val app: Application = RuntimeEnvironment.getApplication()
    private val camera = listOf(FlyPermissionItem(Manifest.permission.CAMERA, "扫码需要相机权限"))

    /**
     * Starts the request, then runs FlyPermissionRequestActivity through create, start and resume
     * with the intent the application recorded, so the callbacks passed here are the ones that
     * activity must reach.
     */
    private fun requestActivity(success: () -> Unit, fail: () -> Unit): FlyPermissionRequestActivity {
        FlyPermission.requestPermissionIfNotGranted(app, camera, success, fail)
        val intent = shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(FlyPermissionRequestActivity::class.java, intent).setup().get()
    }

    @Test
    fun guideDialogThenGrantReachesTheCaller() {
        var granted = false
        val activity = requestActivity({ granted = true }, {})
        // The item's description is expected to be followed by a line break.
        assertEquals("扫码需要相机权限\n", activity.findViewById<TextView>(R.id.dialog_content).text.toString())

        activity.findViewById<Button>(R.id.dialog_ok).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.CAMERA), request.requestedPermissions.toList())
        // Only this shadow grant changes what checkPermissionGranted sees at the end; the result
        // handed to the activity below does not grant anything by itself.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // The request code and permission names are echoed from the activity's own last request,
        // as the system would return them.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))

        assertTrue(granted)
        assertTrue(FlyPermission.checkPermissionGranted(app, camera))
    }

    @Test
    fun denialOffersTheSettingsAndReportsFailure() {
        var failed = false
        val activity = requestActivity({}, { failed = true })
        activity.findViewById<Button>(R.id.dialog_ok).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED))

        // After the denial the guide dialog is visible again, and its ok now leads to the settings
        // screen instead of another request.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.dialog_wrapper).visibility)
        activity.findViewById<Button>(R.id.dialog_ok).performClick()
        assertTrue(failed)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun turningTheScreenKeepsTheRequestAndItsCallbacks() {
        var granted = false
        FlyPermission.requestPermissionIfNotGranted(app, camera, { granted = true }, {})
        val controller = Robolectric.buildActivity(FlyPermissionRequestActivity::class.java, shadowOf(app).nextStartedActivity).setup()
        // A copy of the current configuration is turned to landscape; Robolectric recreates the
        // activity, so get() below returns the new instance.
        controller.configurationChange(Configuration(app.resources.configuration).apply { orientation = Configuration.ORIENTATION_LANDSCAPE })
        val activity = controller.get()
        assertFalse(activity.isFinishing)

        activity.findViewById<Button>(R.id.dialog_ok).performClick()
        val request = shadowOf(activity).lastRequestedPermission
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED))
        assertTrue(granted)
    }

    @Test
    fun grantedAlreadySucceedsWithoutDialog() {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        var granted = false
        val activity = requestActivity({ granted = true }, {})
        assertTrue(granted)
        // With nothing to ask for, the activity finishes straight away.
        assertTrue(activity.isFinishing)
    }
}
