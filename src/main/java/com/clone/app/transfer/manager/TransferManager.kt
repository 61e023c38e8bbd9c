package com.clone.app.transfer.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.util.Log
import androidx.core.content.ContextCompat
import app.media.report.stats.bean.DocumentItem
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.bean.MusicItem
import app.media.report.stats.helper.ContactRecords
import app.media.report.stats.model.AppInfo
import app.media.report.stats.model.ContactItem
import app.media.report.stats.model.ShareItem
import shared.module.main.transfer.manager.TransferConnection
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.EOFException
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import kotlin.concurrent.thread

/**
 * The transfer itself, after the two phones are connected. Holds what the user chose to send;
 * the sender sends every item ([startSend]) to the receiver, which stores them ([startReceive]).
 * Type codes: 1 photos, 2 videos, 3 documents, 4 apps, 5 music, 6 contacts.
 *
 * The item stream, one frame per item: type (int), name (UTF), phone (UTF), length (long), then
 * length bytes; type 0 ends it. A frame of an unknown type is skipped; a stream cut short ends the
 * transfer with what has arrived.
 *
 * Status codes ([bindSummary]) always go to the sender's status port: 3 the receiver is ready,
 * 4 cancelled.
 */
object TransferManager {

    private const val TAG = "TransferManager"
    private const val END = 0
    const val STATUS_READY = 3
    const val STATUS_CANCEL = 4

    /** Port the receiver listens on for the items. */
    @Volatile
    var dataPort = 38403

    /** Port the sender listens on for the receiver's status codes. */
    @Volatile
    var statusPort = 38404

    /** How long the sender keeps trying to reach a receiver that is not listening yet. */
    var connectWaitMillis = 30_000L

    /** Bytes sent or received so far, for the speed shown on the progress screen. */
    @Volatile
    var movedBytes = 0L
        private set

    interface Callback {
        /** [progress] items of [type] are through so far. */
        fun onNext(type: Int, progress: Int)

        /** Nothing more will come: all is through, the other side stopped, or the link broke. */
        fun onDone()
    }

    interface StatusListener {
        /** The receiver cancelled. */
        fun onInterrupted()
    }

    /** One side of one transfer: the screen that started it, its callback and what stops it. */
    private class Role(val owner: Context, val callback: Callback) {
        @Volatile
        var cancelled = false
        @Volatile
        var finished = false
        @Volatile
        var socket: Socket? = null
        @Volatile
        var server: ServerSocket? = null

        /** The owner screen is closing or closed (say its countdown ran out): no more callbacks. */
        private fun ownerGone() = (owner as? Activity)?.run { isFinishing || isDestroyed } == true

        fun next(type: Int, count: Int) {
            TransferConnection.onMain { if (!cancelled && !finished && !ownerGone()) callback.onNext(type, count) }
        }

        /** [Callback.onDone] once, unless this side cancelled or its screen is gone. */
        fun done() {
            TransferConnection.onMain {
                if (!cancelled && !finished && !ownerGone()) {
                    finished = true
                    callback.onDone()
                }
            }
        }

        /** Stops without further callbacks. */
        fun cancel() {
            cancelled = true
            TransferConnection.closeQuietly(server)
            TransferConnection.closeQuietly(socket)
        }
    }

    @Volatile
    private var sending: Role? = null
    @Volatile
    private var receiving: Role? = null
    @Volatile
    private var statusServer: ServerSocket? = null

    /** While on, the sender sends nothing more: the receiver has cancelled. */
    @Volatile
    private var interrupted = false
    private val receiverReady = Semaphore(0)

    private var photos: List<MediaItem> = emptyList()
    private var videos: List<MediaItem> = emptyList()
    private var documents: List<DocumentItem> = emptyList()
    private var apps: List<AppInfo> = emptyList()
    private var musics: List<MusicItem> = emptyList()
    private var contacts: List<ContactItem> = emptyList()

    /** Forgets the previous selection before a new one is stored. */
    fun prepare(context: Context) {
        photos = emptyList()
        videos = emptyList()
        documents = emptyList()
        apps = emptyList()
        musics = emptyList()
        contacts = emptyList()
    }

    fun putPhotos(list: List<MediaItem>) {
        photos = list.toList()
    }

    fun putVideos(list: List<MediaItem>) {
        videos = list.toList()
    }

    fun putDocuments(list: List<DocumentItem>) {
        documents = list.toList()
    }

    fun putFiles(list: List<AppInfo>) {
        apps = list.toList()
    }

    fun putMusic(list: List<MusicItem>) {
        musics = list.toList()
    }

    fun putContacts(list: List<ContactItem>) {
        contacts = list.toList()
    }

    fun photos(): List<MediaItem> = photos

    fun videos(): List<MediaItem> = videos

    /** The chosen documents, as items to send. */
    fun audios(): List<ShareItem> = documents.map { ShareItem(3, it.path) }

    fun apps(): List<AppInfo> = apps

    /** The chosen music. */
    fun contacts(): List<MusicItem> = musics

    /** The chosen contacts. */
    fun transmitInfos(): List<ContactItem> = contacts

    /** On: the receiver cancelled, so the sender stops and ends with what is through. */
    fun setDebugMode(on: Boolean) {
        interrupted = on
        val role = sending ?: return
        if (on) {
            TransferConnection.closeQuietly(role.socket)
            role.done()
        }
    }

    /** Sender: sends [items] in order to the receiver at [address]. */
    fun startSend(context: Context, address: String, items: List<ShareItem>, callback: Callback) {
        sending?.cancel()
        val role = Role(context, callback)
        sending = role
        movedBytes = 0
        receiverReady.drainPermits()
        val queue = items.toList()
        thread(isDaemon = true, name = "transfer-send") {
            val counts = IntArray(7)
            try {
                val socket = openData(role, address)
                socket?.use {
                    val output = DataOutputStream(BufferedOutputStream(it.getOutputStream()))
                    for (item in queue) {
                        if (role.cancelled || interrupted) break
                        if (writeItem(output, item)) {
                            output.flush()
                            role.next(item.type, ++counts[item.type])
                        }
                    }
                    if (!role.cancelled && !interrupted) output.writeInt(END)
                    output.flush()
                }
            } catch (e: IOException) {
                Log.w(TAG, "sending stopped", e)
            }
            role.done()
        }
    }

    /** Sender: the receiver's status codes; a cancel becomes [StatusListener.onInterrupted]. */
    fun registerSender(context: Context, listener: StatusListener) {
        TransferConnection.closeQuietly(statusServer)
        val role = sending
        statusServer = TransferConnection.listen(statusPort, {}) { code, _ ->
            when (code) {
                STATUS_READY -> receiverReady.release()
                STATUS_CANCEL -> TransferConnection.onMain { if (sending === role) listener.onInterrupted() }
            }
        }
    }

    /** Receiver: takes the sender's items and stores them until the stream ends. */
    fun startReceive(context: Context, callback: Callback) {
        receiving?.cancel()
        val role = Role(context, callback)
        receiving = role
        movedBytes = 0
        val server = ServerSocket()
        try {
            server.reuseAddress = true
            server.bind(InetSocketAddress(dataPort))
        } catch (e: IOException) {
            Log.w(TAG, "cannot listen on $dataPort", e)
            TransferConnection.closeQuietly(server)
            role.done()
            return
        }
        role.server = server
        val appContext = context.applicationContext
        thread(isDaemon = true, name = "transfer-receive") {
            val counts = IntArray(7)
            try {
                server.accept().use { socket ->
                    role.socket = socket
                    server.close()
                    val input = DataInputStream(BufferedInputStream(socket.getInputStream()))
                    while (!role.cancelled) {
                        val type = input.readInt()
                        if (type == END) break
                        if (readItem(appContext, input, type)) role.next(type, ++counts[type])
                    }
                }
            } catch (e: IOException) {
                Log.w(TAG, "receiving stopped", e)
            }
            TransferConnection.closeQuietly(server)
            role.done()
        }
    }

    /**
     * Sends status [code] to the sender's status port at [address]. A cancel (4) also stops the
     * transfer that the screen [context] started, without further callbacks.
     */
    fun bindSummary(context: Context, address: String, code: Int) {
        if (code == STATUS_CANCEL) {
            sending?.takeIf { it.owner === context }?.cancel()
            receiving?.takeIf { it.owner === context }?.cancel()
        }
        thread(isDaemon = true, name = "transfer-status") {
            if (!TransferConnection.send(address, statusPort, code, "")) Log.w(TAG, "status $code not delivered")
        }
    }

    /** Tries until the receiver listens; a ready status (3) makes it try at once. */
    private fun openData(role: Role, address: String): Socket? {
        val deadline = System.currentTimeMillis() + connectWaitMillis
        while (!role.cancelled && !interrupted && System.currentTimeMillis() < deadline) {
            val socket = Socket()
            try {
                socket.connect(InetSocketAddress(address, dataPort), TransferConnection.timeoutMillis)
                role.socket = socket
                if (role.cancelled) socket.close()
                return socket
            } catch (e: IOException) {
                TransferConnection.closeQuietly(socket)
            }
            try {
                receiverReady.tryAcquire(500, TimeUnit.MILLISECONDS)
            } catch (e: InterruptedException) {
                return null
            }
        }
        return null
    }

    /** Writes one item; false when its file cannot be read (it is skipped). */
    private fun writeItem(output: DataOutputStream, item: ShareItem): Boolean {
        if (item.type == 6) {
            output.writeInt(6)
            output.writeUTF(item.constactName ?: "")
            output.writeUTF(item.constactPhone ?: "")
            output.writeLong(0)
            return true
        }
        val file = File(item.path ?: return false)
        val input = try {
            FileInputStream(file)
        } catch (e: IOException) {
            Log.w(TAG, "cannot read ${item.path}", e)
            return false
        }
        input.use {
            val length = file.length()
            output.writeInt(item.type)
            output.writeUTF(file.name)
            output.writeUTF("")
            output.writeLong(length)
            copy(it, output, length)
        }
        return true
    }

    /** Reads one frame of [type] and stores it; false when it was skipped. */
    private fun readItem(context: Context, input: DataInputStream, type: Int): Boolean {
        val name = input.readUTF()
        val phone = input.readUTF()
        val length = input.readLong()
        if (length < 0) throw IOException("bad length $length")
        if (type == 6) {
            copy(input, null, length)
            val contactsGranted = listOf(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
                .all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
            if (contactsGranted) {
                ContactRecords.insertContact(context.contentResolver, name, phone)
            } else {
                ContactRecords.keepRecord(context, name, phone)
            }
            return true
        }
        val folder = folderOf(type)
        if (folder == null) {
            copy(input, null, length)
            return false
        }
        val dir = context.getExternalFilesDir(folder) ?: File(context.filesDir, folder)
        dir.mkdirs()
        val target = freeFile(dir, File(name).name.ifEmpty { "file" })
        try {
            FileOutputStream(target).use { copy(input, it, length) }
        } catch (e: IOException) {
            target.delete()
            throw e
        }
        return true
    }

    private fun folderOf(type: Int): String? = when (type) {
        1 -> Environment.DIRECTORY_PICTURES
        2 -> Environment.DIRECTORY_MOVIES
        3 -> Environment.DIRECTORY_DOCUMENTS
        4 -> Environment.DIRECTORY_DOWNLOADS
        5 -> Environment.DIRECTORY_MUSIC
        else -> null
    }

    /** [name] in [dir], or "name (n).ext" when that is taken. */
    private fun freeFile(dir: File, name: String): File {
        var file = File(dir, name)
        var n = 1
        while (file.exists()) {
            file = File(dir, "${name.substringBeforeLast('.')} ($n)" + if (name.contains('.')) ".${name.substringAfterLast('.')}" else "")
            n++
        }
        return file
    }

    /** Moves [length] bytes from [input] to [output] (null: drops them). */
    private fun copy(input: InputStream, output: OutputStream?, length: Long) {
        val buffer = ByteArray(64 * 1024)
        var left = length
        while (left > 0) {
            val read = input.read(buffer, 0, minOf(buffer.size.toLong(), left).toInt())
            if (read < 0) throw EOFException("cut short")
            output?.write(buffer, 0, read)
            left -= read
            movedBytes += read
        }
    }
}
