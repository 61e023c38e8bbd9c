/*
 * Shared Robolectric support for the home-tab tests. FakeProvider serves rows that tests put in a
 * static map keyed by URI string. HomeTestBase starts activities and keeps their controllers, so
 * destroyAll can tear every one of them down. Its helpers click views and list rows, read text,
 * check the next started screen, switch wifi in the shadow system services, and decode a QR bitmap
 * back to text with zxing. Each action helper idles the main looper briefly afterwards, so posted
 * work runs before the test asserts.
 */
package com.welnefen.ui.home

import android.app.Activity
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.net.InetAddress
import java.time.Duration

/** Serves the rows a test puts in, per URI, for MediaStore and the contacts provider. */
class FakeProvider : ContentProvider() {
    companion object {
        /**
         * Static and shared by every provider instance and every test, so tests clear it in setUp;
         * keys are Uri.toString(), so a query matches only on the exact same string.
         */
        val rows = HashMap<String, MutableList<Map<String, Any?>>>()
        fun put(uri: Uri, vararg row: Map<String, Any?>) {
            // Rows for the same URI add up across calls instead of replacing each other.
            rows.getOrPut(uri.toString()) { mutableListOf() }.addAll(row)
        }
    }

    override fun onCreate() = true
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        // Columns follow the caller's projection and each row is read by those names, so a column
        // the row lacks comes back null; a URI with no rows gives an empty cursor, and a
        // projection is required whenever there are rows.
        val cursor = MatrixCursor(projection)
        rows[uri.toString()]?.forEach { row -> cursor.addRow(projection!!.map { row[it] }) }
        return cursor
    }
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

/** Activities started by a test; destroyed after it so none stays registered with EventBus. */
open class HomeTestBase {
    val app: Application get() = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<*>>()

    fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T {
        val controller = Robolectric.buildActivity(cls, intent)
        controllers.add(controller)
        // setup() runs create, start and resume, and the short idle lets posted work run before
        // the activity is returned.
        return controller.setup().get().also { idle() }
    }

    fun destroyAll() {
        // runCatching keeps one failing destroy from stopping the rest from being destroyed.
        controllers.forEach { runCatching { it.destroy() } }
    }

    /**
     * Advances the main looper by ms of virtual time, 20 by default, and runs anything due in that
     * window.
     */
    fun idle(ms: Long = 20) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    fun click(activity: Activity, id: Int) {
        activity.findViewById<View>(id).performClick()
        idle()
    }

    fun text(activity: Activity, id: Int): String = activity.findViewById<TextView>(id).text.toString()

    fun clickRow(activity: Activity, listId: Int, position: Int) {
        val list = activity.findViewById<RecyclerView>(listId)
        // Rows exist only after measure and layout; a fixed 1080 by 1920 size gives the list room
        // to bind its first rows, so the asked position can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 1080, 1920)
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The next screen [activity] started, checked to be [cls]. */
    fun next(activity: Activity, cls: Class<*>): Intent {
        val intent = shadowOf(activity).nextStartedActivity
        // A null intent fails here too, because its class name is then null.
        org.junit.Assert.assertEquals(cls.name, intent?.component?.className)
        return intent
    }

    fun wifi(on: Boolean) {
        val info = if (on) ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) else null
        shadowOf(app.getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(info)
        val wifiInfo = ShadowWifiInfo.newInstance()
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifiInfo)
    }

    fun decodeQr(bitmap: Bitmap): String {
        val pixels = IntArray(bitmap.width * bitmap.height)
        bitmap.getPixels(pixels, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height)
        val source = RGBLuminanceSource(bitmap.width, bitmap.height, pixels)
        // Pixels go in as ARGB ints and HybridBinarizer turns them into black and white for the
        // reader, which throws if it finds no QR code.
        return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text
    }
}
