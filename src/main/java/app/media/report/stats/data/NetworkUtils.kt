/*
 * Reads connectivity, Wi-Fi and location state from system services, querying them afresh on each
 * call with nothing cached. getIpAddress builds on isWifiConnected, and isNetworkAvailable uses
 * the app-wide context rather than one passed in.
 */
package app.media.report.stats.data

import android.content.Context
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import androidx.core.location.LocationManagerCompat
import com.uayusg.dnsmrg.AppBootstrap

/** The device's network state. */
object NetworkUtils {

    /** This device's address on the Wi-Fi network, or "0.0.0.0" when not on Wi-Fi. */
    @Suppress("DEPRECATION")
    fun getIpAddress(context: Context): String {
        if (!isWifiConnected(context)) return "0.0.0.0"
        val wifi = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        val ip = wifi.connectionInfo?.ipAddress ?: 0
        // The address comes little-endian: the lowest byte is the first number.
        return "${ip and 0xff}.${ip shr 8 and 0xff}.${ip shr 16 and 0xff}.${ip shr 24 and 0xff}"
    }

    @Suppress("DEPRECATION")
    fun isNetworkAvailable(): Boolean {
        val cm = AppBootstrap.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // No active network gives null here, and so false.
        return cm.activeNetworkInfo?.isConnected == true
    }

    @Suppress("DEPRECATION")
    fun isWifiConnected(context: Context): Boolean {
        val cm = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val info = cm.activeNetworkInfo
        // A connected mobile-data network gives false; only the Wi-Fi type counts.
        return info != null && info.isConnected && info.type == ConnectivityManager.TYPE_WIFI
    }

    fun isLocationEnabled(context: Context): Boolean {
        val lm = context.applicationContext.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        return LocationManagerCompat.isLocationEnabled(lm)
    }
}
