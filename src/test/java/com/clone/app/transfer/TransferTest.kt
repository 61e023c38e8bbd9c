package com.clone.app.transfer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.net.wifi.WifiManager
import android.os.Environment
import android.os.Looper
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import app.dialog.ConnectFailedDialog
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.model.ContactItem
import app.media.report.stats.model.ShareBundle
import app.media.report.stats.model.TransferProgress
import com.clone.app.transfer.adapter.TransferAdapter
import com.clone.app.transfer.bean.ErCodeBean
import com.clone.app.transfer.bean.TransferSpeed
import com.clone.app.transfer.manager.TransferManager
import com.google.gson.Gson
import com.welmeno.replacement.assistant.R
import com.welnefen.ui.QrCodeActivity
import com.welnefen.ui.QrScanActivity
import com.welnefen.ui.TransferProgressActivity
import com.welnefen.ui.TransferResultActivity
import com.welnefen.ui.TransferSelectActivity
import common.permission.core.PermissionUtils
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.ShadowWifiInfo
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.io.RandomAccessFile
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.time.Duration
import shared.module.main.transfer.manager.TransferConnection
/** Both phones in one process on 127.0.0.1, each screen started as the app starts it. */
@Suppress("DEPRECATION")
@RunWith(RobolectricTestRunner::class)
class TransferTest {

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val controllers = mutableListOf<ActivityController<*>>()
    private val contactName = "Li Lei"
    private val contactPhone = "13800000000"

    @Before
    fun setUp() {
        // Each test takes fresh ports so listeners left by an earlier test cannot collide with
        // this one.
        TransferConnection.senderPort = freePort()
        TransferConnection.receiverPort = freePort()
        TransferManager.dataPort = freePort()
        TransferManager.statusPort = freePort()
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(
            ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED
            )
        )
        val wifi = ShadowWifiInfo.newInstance()
        shadowOf(wifi).setInetAddress(InetAddress.getByName("127.0.0.1"))
        shadowOf(app.getSystemService(WifiManager::class.java)).setConnectionInfo(wifi)
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
    }

    @After
    fun tearDown() {
        // After the screens close, both reset calls clear TransferConnection's shared static state
        // before the next test.
        controllers.forEach { it.pause().stop().destroy() }
        TransferConnection.resetStep1()
        TransferConnection.resetStep4()
    }

    @Test
    fun connectOpensBothProgressScreens() {
        // connect returns the progress intents of the sending and the receiving side, in that
        // order.
        val (send, receive) = connect(listOf(photo("a.jpg", 10)))
        assertTrue(send.getBooleanExtra("isSend", false))
        assertEquals("127.0.0.1", send.getStringExtra("receiveIp"))
        assertFalse(receive.getBooleanExtra("isSend", true))
        assertEquals("127.0.0.1", (receive.getSerializableExtra("erCodeBean") as ErCodeBean).path)
    }

    @Test
    fun noAnswerShowsReconnectDialogWhoseButtonResends() {
        val scan = start<QrScanActivity>(Intent(app, QrScanActivity::class.java))
        scan.onScanQRCodeSuccess(Gson().toJson(ErCodeBean("127.0.0.1", 10, 1, 0, 0, 0, 0, 0)))
        // With no sender listening, the failure dialog is absent at 4.9 s and shown at 5.1 s, so
        // it appears about five seconds after the scan.
        later(4900)
        assertFalse(ShadowDialog.getLatestDialog() is ConnectFailedDialog)
        later(200)
        val retry = ShadowDialog.getLatestDialog()
        assertTrue(retry is ConnectFailedDialog && retry.isShowing)
        // Now a sender listens; the button sends the receiver's address again.
        val qr = start<QrCodeActivity>(
            Intent(app, QrCodeActivity::class.java).putExtra("erCodeBean", ErCodeBean("127.0.0.1", 10, 1, 0, 0, 0, 0, 0))
        )
        // With QrCodeActivity now listening, the reconnect button resends the receiver's address
        // and the connecting dialog is shown again.
        retry.findViewById<View>(R.id.tv_reconnect).performClick()
        waitUntil("the resent address") { qr.receiveIp == "127.0.0.1" }
        assertTrue(scan.connectingDialog!!.isShowing)
    }

    @Test
    fun sendsTwoPhotosAndAContactToTheReceiver() {
        // The second photo, at 70,000 bytes, is large enough that its data does not arrive in one
        // small piece.
        val photos = listOf(photo("a.jpg", 3000), photo("b.jpg", 70_000))
        val (sender, receiver) = progressScreens(connect(photos))
        waitUntil("both screens done") { sender.isFinishing && receiver.isFinishing }
        val pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        photos.forEach { assertTrue(it.readBytes().contentEquals(File(pictures, it.name).readBytes())) }
        assertTrue(shadowOf(app.contentResolver).insertStatements.any {
            it.contentValues?.getAsString(Phone.NUMBER) == contactPhone
        })
        // Both sides open a result screen showing the same all-received state.
        assertEquals(listOf("全部接收成功", "全部接收成功"), resultStates())
    }

    @Test
    fun senderCancelsAfterOnePhoto() {
        val stuck = fifo("b.jpg")
        val (sender, receiver) = progressScreens(connect(listOf(photo("a.jpg", 100), stuck)))
        // Each progress list starts with the photo row; one received photo on both sides means the
        // transfer is now blocked on the FIFO.
        waitUntil("one photo through") { rows(sender)[0].received == 1 && rows(receiver)[0].received == 1 }
        sender.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil("the receiver told") { receiver.isFinishing }
        // Opening the FIFO for writing and closing it gives the blocked reader end of file, so the
        // send thread can end.
        RandomAccessFile(stuck, "rw").close()
        assertEquals(listOf("部分接收成功", "部分接收成功"), resultStates())
    }

    @Test
    fun receiverCancelsBeforeAnything() {
        val stuck = fifo("a.jpg")
        val (sender, receiver) = progressScreens(connect(listOf(stuck, photo("b.jpg", 100))))
        receiver.findViewById<View>(R.id.tv_commit).performClick()
        waitUntil("the sender told") { sender.isFinishing }
        RandomAccessFile(stuck, "rw").close()
        assertEquals(listOf("接收失败", "接收失败"), resultStates())
    }

    @Test
    fun screensClosedByTheCountdownGetNoLateResult() {
        val stuck = fifo("b.jpg")
        val (sender, receiver) = progressScreens(connect(listOf(photo("a.jpg", 100), stuck)))
        waitUntil("one photo through") { rows(sender)[0].received == 1 && rows(receiver)[0].received == 1 }
        // What the countdown does when it runs out before the data is through.
        sender.finish()
        receiver.finish()
        RandomAccessFile(stuck, "rw").close()
        waitUntil("the transfer ends") {
            // The transfer has ended once no thread named transfer-send or transfer-receive is
            // alive.
            Thread.getAllStackTraces().keys.none { it.name == "transfer-send" || it.name == "transfer-receive" }
        }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptyList<String>(), resultStates())
    }

    @Test
    fun aCountdownEndingAfterTheTransferOpensOneResult() {
        val stuck = fifo("b.jpg")
        val (sender, receiver) = progressScreens(connect(listOf(photo("a.jpg", 100), stuck)))
        waitUntil("one photo through") { rows(sender)[0].received == 1 && rows(receiver)[0].received == 1 }
        // Three seconds left: the end waits one second before the result screen opens.
        sender.speed = 3
        RandomAccessFile(stuck, "rw").close()
        waitUntil("the transfer ends") {
            Thread.getAllStackTraces().keys.none { it.name == "transfer-send" || it.name == "transfer-receive" }
        }
        shadowOf(Looper.getMainLooper()).idle()
        sender.speed = 0
        Thread.sleep(1200)
        later(1000)
        assertEquals(2, resultStates().size)
    }

    @Test
    fun brokenConnectMessagesAreDroppedAndListeningGoesOn() {
        val addresses = mutableListOf<String>()
        TransferConnection.registerListener(app, object : TransferConnection.SendListener {
            override fun onContent(content: String) {
                addresses += content
            }

            override fun onFinished() {}
        })
        // Messages are: magic with no address, wrong magic, wrong type 7, then one good message;
        // only the last address may reach the listener, which keeps listening after each bad one.
        val magic = 0x574C4E46
        raw(TransferConnection.senderPort) { writeInt(magic); writeInt(1) }
        raw(TransferConnection.senderPort) { writeInt(0x12345678); writeInt(1); writeUTF("127.0.0.9") }
        raw(TransferConnection.senderPort) { writeInt(magic); writeInt(7); writeUTF("127.0.0.8") }
        raw(TransferConnection.senderPort) { writeInt(magic); writeInt(1); writeUTF("127.0.0.7") }
        waitUntil("the good message") { addresses.isNotEmpty() }
        assertEquals(listOf("127.0.0.7"), addresses)
    }

    @Test
    fun receivedItemsUpdateTheRowOfTheirTypeAndBadFramesAreSkipped() {
        // Denying the contacts permission keeps the received contact as a record instead of
        // inserting it.
        shadowOf(app).denyPermissions(*PermissionUtils.contactsPermission())
        // Videos (2), music (5) and contacts (6): rows 0, 1 and 2.
        val receiver = start<TransferProgressActivity>(
            Intent(app, TransferProgressActivity::class.java).putExtra("isSend", false)
                .putExtra("erCodeBean", ErCodeBean("127.0.0.1", 10, 0, 1, 0, 0, 1, 1))
        )
        assertEquals(listOf(0, 1, 2), listOf(receiver.fileIndex, receiver.videoIndex, receiver.contactIndex))
        // A frame is type, name, phone, body length as a long, then the body bytes.
        fun DataOutputStream.frame(type: Int, name: String, phone: String, body: String) {
            writeInt(type); writeUTF(name); writeUTF(phone); writeLong(body.length.toLong()); writeBytes(body)
        }
        raw(TransferManager.dataPort) {
            // Type 9 is unknown and skipped with its body; the final frame stops after the name,
            // so cut.jpg must not be created.
            frame(9, "x.bin", "", "junk")
            frame(5, "m.mp3", "", "music")
            frame(2, "v.mp4", "", "video")
            frame(6, contactName, contactPhone, "")
            writeInt(1); writeUTF("cut.jpg")
        }
        waitUntil("the stream ends") { receiver.isFinishing }
        // One item each for music, video and contact lands in its own row.
        assertEquals(listOf(1, 1, 1), rows(receiver).map { it.received })
        assertEquals("music", File(app.getExternalFilesDir(Environment.DIRECTORY_MUSIC), "m.mp3").readText())
        assertFalse(File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "cut.jpg").exists())
        // Without the contacts permission the contact is kept as a record, saved once it is granted.
        val result = start<TransferResultActivity>(nextStarted())
        val state = result.findViewById<TextView>(R.id.tv_state)
        assertEquals("部分接收成功", state.text.toString())
        shadowOf(Looper.getMainLooper()).idle()
        result.findViewById<RecyclerView>(R.id.rc_list).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        shadowOf(app).grantPermissions(*PermissionUtils.contactsPermission())
        // Request code 4 with granted results saves the kept contact, which turns the state to all
        // received.
        result.onRequestPermissionsResult(4, PermissionUtils.contactsPermission(), intArrayOf(0, 0))
        assertEquals("全部接收成功", state.text.toString())
        assertTrue(shadowOf(app.contentResolver).insertStatements.any {
            it.contentValues?.getAsString(Phone.NUMBER) == contactPhone
        })
    }

    @Test
    fun countdownAndClock() {
        // The estimate starts at 10 seconds for zero bytes; 1 byte gives 11 and 5 MiB gives 15.
        assertEquals(10, TransferSpeed.estimateSeconds(0))
        assertEquals(11, TransferSpeed.estimateSeconds(1))
        assertEquals(15, TransferSpeed.estimateSeconds(5L * 1024 * 1024))
        // 3725 seconds are 1 hour, 2 minutes and 5 seconds.
        val t = TransferSpeed.formatTime(3725)
        assertEquals(listOf(1, 2, 5), listOf(t.hour, t.minute, t.second))
        val s = TransferSpeed.formatTime(59)
        assertEquals(listOf(0, 0, 59), listOf(s.hour, s.minute, s.second))
    }

    /** The sender chooses [photos] and one contact and shows its QR code; the receiver scans it. */
    private fun connect(photos: List<File>): Pair<Intent, Intent> {
        val select = start<TransferSelectActivity>(Intent(app, TransferSelectActivity::class.java))
        // Type 1 carries the photos and type 6 the contact, posted to the select screen through
        // EventBus.
        EventBus.getDefault().post(ShareBundle(1, photoList = photos.map { MediaItem(it.path, it.length()) }))
        EventBus.getDefault().post(ShareBundle(6, contactList = listOf(ContactItem(contactName, contactPhone))))
        select.findViewById<View>(R.id.tv_send).performClick()
        // Timed steps of the connection handshake run on the main looper, hence the advances
        // between the screens.
        later(1600)
        val qr = start<QrCodeActivity>(nextStarted())
        val scan = start<QrScanActivity>(Intent(app, QrScanActivity::class.java))
        scan.onScanQRCodeSuccess(Gson().toJson(qr.erCodeBean))
        waitUntil("the receiver's address") { qr.receiveIp == "127.0.0.1" }
        later(1600)
        // The handshake is through once the QR screen has finished and the connecting dialog is
        // hidden; the receiver's progress intent follows the sender's after a further delay.
        waitUntil("the go-on") { qr.isFinishing && scan.connectingDialog?.isShowing == false }
        val send = nextStarted()
        later(2100)
        return Pair(send, nextStarted())
    }

    private fun progressScreens(intents: Pair<Intent, Intent>) =
        Pair(start<TransferProgressActivity>(intents.first), start<TransferProgressActivity>(intents.second))

    /** The state line of each result screen started so far. */
    private fun resultStates(): List<String> = generateSequence { shadowOf(app).nextStartedActivity }
        .filter { it.component?.className == TransferResultActivity::class.java.name }
        .map { start<TransferResultActivity>(it).findViewById<TextView>(R.id.tv_state).text.toString() }
        .toList()

    private fun rows(activity: Activity): List<TransferProgress> =
        (activity.findViewById<RecyclerView>(R.id.rc_list).adapter as TransferAdapter).data

    private fun nextStarted(): Intent = shadowOf(app).nextStartedActivity

    private inline fun <reified T : Activity> start(intent: Intent): T {
        val controller = Robolectric.buildActivity(T::class.java, intent).setup()
        controllers += controller
        return controller.get()
    }

    /**
     * Bytes follow it * 7 rather than zeros, so any shifted or mixed-up data shows up in the
     * comparison.
     */
    private fun photo(name: String, size: Int): File =
        File(dir(), name).apply { writeBytes(ByteArray(size) { (it * 7).toByte() }) }

    /** A photo whose reading blocks until the test opens it: the transfer stops there. */
    private fun fifo(name: String): File {
        val file = File(dir(), name)
        // mkfifo must exist on the host; a nonzero exit fails the test at once.
        assertEquals(0, ProcessBuilder("mkfifo", file.path).start().waitFor())
        return file
    }

    private fun dir() = File(app.cacheDir, "chosen").apply { mkdirs() }

    /** Sends what [write] writes in one piece, as the other phone would. */
    private fun raw(port: Int, write: DataOutputStream.() -> Unit) {
        // All bytes are built first and written over one connection, which closing the socket then
        // ends.
        val bytes = ByteArrayOutputStream().also { DataOutputStream(it).apply(write).flush() }.toByteArray()
        Socket("127.0.0.1", port).use { it.getOutputStream().write(bytes) }
    }

    /**
     * Port 0 lets the system choose a port; it is closed again at once, so the port is only known
     * to be free at that moment.
     */
    private fun freePort() = ServerSocket(0).use { it.localPort }

    /**
     * idleFor moves the looper's clock forward and runs the delayed tasks due within it, with no
     * real waiting.
     */
    private fun later(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Runs the main thread's tasks while the other phone's threads work, for at most 10 s. */
    private fun waitUntil(what: String, condition: () -> Boolean) {
        // A real-time deadline, since the other side's threads do not follow the looper's clock.
        val end = System.currentTimeMillis() + 10_000
        while (!condition()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }
}
