/*
 * Runs PermissionUtils against a bare Activity under Robolectric and delivers permission results
 * by hand, since no system prompt answers. One camera request is followed through its answers: a
 * refusal the system may ask about again does nothing, a refusal for good opens the app's settings
 * screen, and onResult runs its block once the permission is held. A second test checks that an
 * answer granting every contacts permission runs the request's block.
 */
package common.permission.core

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.pm.PackageManager
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The permission flow the transfer screens rest on. */
@RunWith(RobolectricTestRunner::class)
class PermissionUtilsTest {

    private val app = ApplicationProvider.getApplicationContext<Application>()

    @Test
    fun refusedForGoodOpensSettingsAndRunsOnceGrantedThere() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var runs = 0
        PermissionUtils.requestPermission(activity, PermissionUtils.cameraPermission(), 4) { runs++ }
        assertEquals(0, runs)
        val asked = shadowOf(activity).lastRequestedPermission
        assertEquals(4, asked.requestCode)
        // Taking it off the queue means the null check below sees only what the refusal starts.
        shadowOf(activity).nextStartedActivityForResult // the system's permission prompt

        // Refused, but the system may ask again: nothing more happens.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true)
        // With the rationale flag true, the refusal counts as one the system may ask about again.
        PermissionUtils.onRequestPermissionsResult(activity, 4, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertNull(shadowOf(activity).nextStartedActivityForResult)

        // Refused for good: the app's settings open.
        PermissionUtils.requestPermission(activity, PermissionUtils.cameraPermission(), 4) { runs++ }
        // Again takes the prompt started by this second request off the queue.
        shadowOf(activity).nextStartedActivityForResult
        // A false rationale flag after a denial is what marks the refusal as final.
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false)
        PermissionUtils.onRequestPermissionsResult(activity, 4, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        val settings = shadowOf(activity).nextStartedActivityForResult
        // The settings screen is started for a result, using PermissionUtils' own request code.
        assertEquals(PermissionUtils.settingsRequestCode(), settings.requestCode)
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.intent.action)
        assertEquals(0, runs)

        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        // With the permission granted in settings, onResult runs its block, so runs becomes 1.
        PermissionUtils.onResult { runs++ }
        assertEquals(1, runs)
        PermissionUtils.requestPermission(activity, PermissionUtils.cameraPermission(), 4) { runs++ }
        // Asking again while the permission is held runs the block at once, with no result
        // round-trip, so runs becomes 2.
        assertEquals(2, runs)
    }

    @Test
    fun grantedAnswerRunsTheRequest() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        var runs = 0
        val contacts = PermissionUtils.contactsPermission()
        PermissionUtils.requestPermission(activity, contacts, 1) { runs++ }
        // Granting every permission in the answer runs the block given with request code 1.
        PermissionUtils.onRequestPermissionsResult(activity, 1, contacts, IntArray(contacts.size) { PackageManager.PERMISSION_GRANTED })
        assertEquals(1, runs)
    }
}
