package shared.module.main.transfer.manager

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Log
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import kotlin.concurrent.thread

/**
 * The connection of two phones on the same Wi-Fi, before anything is sent. The sender shows its
 * address in a QR code and listens ([registerListener]); the receiver listens too ([connect]),
 * scans the code and sends its own address to the sender ([sendFile], code 1); the sender takes it
 * ([SendListener.onContent]) and tells the receiver to go on ([startTransfer], code 2), which the
 * receiver takes as [Callback.onConnected].
 *
 * Each role listens on its own port, so both ends can also run in one process. The ports are
 * settings; the addresses always come from the other phone (QR code or message).
 *
 * The six pieces of state the handshake leaves on a phone, one per step, each cleared by its reset:
 * 1 the sender's listening socket, 2 the sender's listener, 3 "go-on sent", 4 the receiver's
 * listening socket, 5 the receiver's callback, 6 "go-on received".
 */
object TransferConnection {

    private const val TAG = "TransferConnect"

    /** Receiver → sender: the content is the receiver's own address. */
    const val CODE_ADDRESS = 1

    /** Sender → receiver: the receiver may go on to the transfer screen. */
    const val CODE_GO_ON = 2

    /** Marks every message of this app; anything else on the port is dropped. */
    private const val MAGIC = 0x574C4E46

    /** Port the sender listens on for the receiver's address. */
    @Volatile
    var senderPort = 38401

    /** Port the receiver listens on for the sender's go-on. */
    @Volatile
    var receiverPort = 38402

    /** How long opening a connection or reading one message may take. */
    var timeoutMillis = 3000

    interface SendListener {
        /** A receiver has reached this sender. */
        fun onConnected() {}

        /** The receiver's address. */
        fun onContent(content: String)

        /** The go-on reached the receiver: both may open the transfer screen. */
        fun onFinished()

        /** The go-on could not be delivered, or this phone cannot listen. */
        fun onCancel() {}
    }

    interface Callback {
        /** The sender's go-on arrived. */
        fun onConnected()
    }

    @Volatile
    private var senderServer: ServerSocket? = null
    @Volatile
    private var sendListener: SendListener? = null
    @Volatile
    private var goOnSent = false
    @Volatile
    private var receiverServer: ServerSocket? = null
    @Volatile
    private var receiveCallback: Callback? = null
    @Volatile
    private var goOnReceived = false

    fun resetStep1() {
        closeQuietly(senderServer)
        senderServer = null
    }

    fun resetStep2() {
        sendListener = null
    }

    fun resetStep3() {
        goOnSent = false
    }

    fun resetStep4() {
        closeQuietly(receiverServer)
        receiverServer = null
    }

    fun resetStep5() {
        receiveCallback = null
    }

    fun resetStep6() {
        goOnReceived = false
    }

    /** Sender: waits for receivers' addresses until the go-on has been delivered. */
    fun registerListener(context: Context, listener: SendListener) {
        resetStep1()
        resetStep3()
        sendListener = listener
        senderServer = listen(senderPort, { onMain { if (sendListener === listener) listener.onCancel() } }) { code, content ->
            if (code == CODE_ADDRESS && content.isNotEmpty() && !goOnSent) {
                onMain {
                    if (sendListener === listener && !goOnSent) {
                        listener.onConnected()
                        listener.onContent(content)
                    }
                }
            }
        }
    }

    /** Receiver: waits for the sender's go-on. */
    fun connect(context: Context, callback: Callback) {
        resetStep4()
        resetStep6()
        receiveCallback = callback
        receiverServer = listen(receiverPort, {}) { code, _ ->
            if (code == CODE_GO_ON && !goOnReceived) {
                goOnReceived = true
                resetStep4()
                onMain { if (receiveCallback === callback) callback.onConnected() }
            }
        }
    }

    /** Receiver → sender: sends [content] (this phone's address) with [code] to the sender's port. */
    fun sendFile(context: Context, address: String, code: Int, content: String) {
        thread(isDaemon = true, name = "transfer-handshake") {
            if (!send(address, senderPort, code, content)) Log.w(TAG, "no sender at $address")
        }
    }

    /** Sender → receiver: sends [code] to the receiver's port; then [SendListener.onFinished] once. */
    fun startTransfer(context: Context, address: String, code: Int, content: String?) {
        val listener = sendListener
        thread(isDaemon = true, name = "transfer-handshake") {
            val delivered = send(address, receiverPort, code, content ?: "")
            onMain {
                if (listener == null || sendListener !== listener) return@onMain
                if (!delivered) {
                    listener.onCancel()
                } else if (!goOnSent) {
                    goOnSent = true
                    resetStep1()
                    listener.onFinished()
                }
            }
        }
    }

    internal fun writeMessage(output: DataOutputStream, code: Int, content: String) {
        output.writeInt(MAGIC)
        output.writeInt(code)
        output.writeUTF(content)
        output.flush()
    }

    /** One message as (code, content), or null when it is not one of this app's or is cut short. */
    internal fun readMessage(input: DataInputStream): Pair<Int, String>? = try {
        if (input.readInt() != MAGIC) null else Pair(input.readInt(), input.readUTF())
    } catch (e: IOException) {
        null
    }

    /** Opens a connection to [address]:[port] and writes one message; false when nobody took it. */
    internal fun send(address: String, port: Int, code: Int, content: String): Boolean = try {
        Socket().use { socket ->
            socket.connect(InetSocketAddress(address, port), timeoutMillis)
            writeMessage(DataOutputStream(socket.getOutputStream()), code, content)
        }
        true
    } catch (e: IOException) {
        false
    }

    /**
     * Listens on [port] and hands each well-formed message to [onMessage] on the listening thread,
     * until the socket is closed. [onError] runs when the port cannot be opened.
     */
    internal fun listen(port: Int, onError: () -> Unit, onMessage: (Int, String) -> Unit): ServerSocket? {
        val server = ServerSocket()
        try {
            server.reuseAddress = true
            server.bind(InetSocketAddress(port))
        } catch (e: IOException) {
            Log.w(TAG, "cannot listen on $port", e)
            closeQuietly(server)
            onError()
            return null
        }
        thread(isDaemon = true, name = "transfer-listen-$port") {
            while (!server.isClosed) {
                try {
                    server.accept().use { socket ->
                        socket.soTimeout = timeoutMillis
                        val message = readMessage(DataInputStream(socket.getInputStream()))
                        if (message != null) onMessage(message.first, message.second)
                    }
                } catch (e: IOException) {
                    // The socket was closed, or one caller broke off: go on while still open.
                }
            }
        }
        return server
    }

    internal fun onMain(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post(block)
    }

    internal fun closeQuietly(closeable: java.io.Closeable?) {
        try {
            closeable?.close()
        } catch (e: IOException) {
        }
    }
}
