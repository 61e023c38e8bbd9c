package appkit.util.base

import android.content.Context
import android.content.pm.PackageManager

/** The distribution channel the app was built for. */
object ChannelUtils {

    private const val META_CHANNEL = "CHANNEL"
    private const val DEFAULT_CHANNEL = "official"

    /** The manifest's meta-data "CHANNEL"; "official" when the manifest names none. */
    fun getChannel(context: Context): String {
        val info = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        return info.metaData?.getString(META_CHANNEL) ?: DEFAULT_CHANNEL
    }
}
