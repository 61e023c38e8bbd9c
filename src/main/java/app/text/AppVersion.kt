package app.text

import com.uayusg.dnsmrg.AppBootstrap

object AppVersion {
    /**
     * The app's version name from its package info ("" when the package cannot be read).
     */
    fun versionName(): String {
        val context = AppBootstrap.context
        return try {
            context.packageManager.getPackageInfo(context.packageName, 0).versionName ?: ""
        } catch (e: Exception) {
            ""
        }
    }
}
