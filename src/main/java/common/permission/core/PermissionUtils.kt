package common.permission.core

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.uayusg.dnsmrg.AppBootstrap

/**
 * Runtime permissions. [requestPermission] runs its block at once when everything is granted,
 * otherwise asks and runs it once the user grants all. When the user refused for good (the system
 * will not ask again), the app's settings page opens with [settingsRequestCode]; the screen hands
 * the result to [onResult], which checks again.
 */
object PermissionUtils {

    private const val SETTINGS_REQUEST_CODE = 0x5e7

    private class Request(val permissions: Array<String>, val onGranted: () -> Unit)

    private val pending = HashMap<Int, Request>()
    private var settingsRequest: Request? = null

    fun cameraPermission(): Array<String> = arrayOf(Manifest.permission.CAMERA)

    fun contactsPermission(): Array<String> =
        arrayOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)

    fun storagePermission(): Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            arrayOf(
                Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO
            )
        } else {
            arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }

    /** Whether the contacts permissions are granted. */
    fun hasPermission(activity: Activity): Boolean = allGranted(activity, contactsPermission())

    fun settingsRequestCode(): Int = SETTINGS_REQUEST_CODE

    fun requestPermission(activity: Activity, permissions: Array<String>, requestCode: Int, onGranted: () -> Unit) {
        if (allGranted(activity, permissions)) {
            onGranted()
            return
        }
        pending[requestCode] = Request(permissions, onGranted)
        ActivityCompat.requestPermissions(activity, permissions, requestCode)
    }

    /** The system's answer to [requestPermission], handed on by the screen. */
    fun onRequestPermissionsResult(activity: Activity, requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        val request = pending.remove(requestCode) ?: return
        if (grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }) {
            request.onGranted()
            return
        }
        val refusedForGood = permissions.indices.any { i ->
            grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED &&
                !ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])
        }
        if (refusedForGood) {
            settingsRequest = request
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", activity.packageName, null))
            activity.startActivityForResult(intent, SETTINGS_REQUEST_CODE)
        }
    }

    /** Back from the settings page: runs [onGranted] when the permissions asked for are granted now. */
    fun onResult(onGranted: () -> Unit) {
        val request = settingsRequest ?: return
        settingsRequest = null
        if (allGranted(AppBootstrap.context, request.permissions)) {
            onGranted()
        }
    }

    private fun allGranted(context: android.content.Context, permissions: Array<String>): Boolean =
        permissions.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
}
