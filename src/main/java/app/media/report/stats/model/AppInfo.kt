/*
 * Serializable record of an app's label, package name, icon and selection flag.
 */
package app.media.report.stats.model

import android.graphics.drawable.Drawable
import java.io.Serializable

data class AppInfo(
    var label: String? = null, // app name
    var packageName: String? = null,//包名
    @Transient
    var icon: Drawable? = null,
    var isSelect: Boolean = false
) : Serializable {

    override fun toString(): String {
        return "KFSJEGGSFXY(label=$label, package_name=$packageName, icon=$icon, isSelect=$isSelect)"
    }
}
