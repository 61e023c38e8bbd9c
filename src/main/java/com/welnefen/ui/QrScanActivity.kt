/*
 * Scans a QR code with the camera, treats it as a JSON ErCodeBean and starts a file send to its
 * path with this device's IP address. A successful scan shows a connecting dialog and arms a 5000
 * ms timeout on the shared main-thread handler; if the dialog is still up when it fires, a failed
 * dialog offers a retry that resends and re-arms. The TransferConnection callback registered in
 * initViews clears that handler when the connection arrives, shows a success dialog, then opens
 * the transfer progress screen and finishes. The camera runs between onStart and onStop.
 */
package com.welnefen.ui

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatTextView
import cn.bingoogolapple.qrcode.core.QRCodeView
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.app.main.ui.FeedbackActivity
import com.clone.app.transfer.bean.ErCodeBean
import app.media.report.stats.data.NetworkUtils
import shared.module.main.transfer.manager.TransferConnection
import app.dialog.ConnectSuccessDialog
import app.dialog.ConnectingDialog
import app.dialog.ConnectFailedDialog
import app.text.StatusBarHelper
import app.text.ExtraStore
import com.app.text.GsonUtils
import com.google.gson.JsonParseException
import app.text.ClickHelper
class QrScanActivity : BaseActivity2(), QRCodeView.Delegate {

    /**
     * Stays an empty bean until a scan parses; the retry path and finishAfterConnect both read
     * whatever is stored here.
     */
    var qrCodeBean: ErCodeBean = ErCodeBean()
    /**
     * Null before the first scan; the timeout and the success path act only while this dialog is
     * showing, so whichever runs first decides the outcome.
     */
    var connectingDialog: ConnectingDialog? = null
    /**
     * Holds both the 5000 ms timeouts and the 2000 ms success delay, so
     * removeCallbacksAndMessages(null) cancels all of them at once.
     */
    val handler = Handler(Looper.getMainLooper())

    // Connection timed out: offer a retry that resends and restarts the timer
    private fun restartConnectDialog(activity: QrScanActivity) {
        // If the success path has already dismissed the dialog, a late timeout does nothing.
        if (activity.connectingDialog != null && activity.connectingDialog!!.isShowing) {
            activity.connectingDialog?.dismiss()
            val failedDialog = ConnectFailedDialog(activity)
            failedDialog.show()
            // Each retry creates a fresh connecting dialog and arms another timeout, so a failure
            // can repeat any number of times.
            failedDialog.onReconnect = {
                TransferConnection.sendFile(
                    activity,
                    activity.qrCodeBean.path,
                    1,
                    NetworkUtils.getIpAddress(activity)
                )
                activity.connectingDialog = ConnectingDialog(activity)
                activity.connectingDialog?.show()
                activity.scheduleRestart()
            }
        }
    }

    private fun onBackClick(activity: QrScanActivity, view: View) {
        activity.finish()
    }

    override fun onDestroy() {
        findViewById<ZXingView>(R.id.zxingview).onDestroy()
        super.onDestroy()
        // Drops pending timeout and success callbacks so none runs after the activity is gone.
        handler.removeCallbacksAndMessages(null)
    }

    override fun onPause() {
        super.onPause()
        // Every pause writes true under these three keys in ExtraStore.
        ExtraStore.put("isFirst", true)
        ExtraStore.put("isFirst1", true)
        ExtraStore.put("isFirst2", true)
    }

    override fun onStart() {
        super.onStart()
        findViewById<ZXingView>(R.id.zxingview).startCamera()
        // Starts recognition; decoded text arrives in onScanQRCodeSuccess through the delegate set
        // in initViews.
        findViewById<ZXingView>(R.id.zxingview).startSpotAndShowRect()
    }

    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {

    }

    override fun onScanQRCodeOpenCameraError() {

    }

    override fun onStop() {
        findViewById<ZXingView>(R.id.zxingview).stopCamera()
        super.onStop()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_qr_scan
    }

    override fun initTopBar() {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
    }

    fun vibrate() {
        val vibrator = getSystemService(VIBRATOR_SERVICE) as Vibrator
        // 1、发出震动：手机震动200ms
        vibrator.vibrate(200)
    }

    override fun onScanQRCodeSuccess(result: String?) {
        println("识别数据为$result")
        vibrate()
        // Null or empty scan results are ignored, so no file is sent and no timeout is armed.
        // A code that is not the sender's bean (not its JSON, or without an address) is ignored too.
        val scanned = try { GsonUtils.fromJson(result, ErCodeBean::class.java) } catch (e: JsonParseException) { null }
        if (!result.isNullOrEmpty() && scanned != null && scanned.path.isNotEmpty()) {
            // The scanned text is parsed as JSON into ErCodeBean, and its path is what gets
            // sent.
            qrCodeBean = scanned
            // Sends to the scanned path and passes this device's own IP address.
            TransferConnection.sendFile(
                this,
                qrCodeBean.path,
                1,
                NetworkUtils.getIpAddress(this)
            )
            connectingDialog = ConnectingDialog(this)
            connectingDialog?.show()
            // Every accepted scan posts its own timeout, and nothing but a connection or onDestroy
            // removes earlier ones.
            scheduleRestart()
        }
    }

    fun scheduleRestart() {
        // For example, a scan at t=0 with no onConnected by t=5000 ms swaps the connecting dialog
        // for the failed dialog.
        handler.postDelayed(
            {
                restartConnectDialog(this)
            },
            5000
        )
    }

    override fun initViews(savedInstanceState: Bundle?) {
        // Routes the scan callbacks to this activity.
        findViewById<ZXingView>(R.id.zxingview).setDelegate(this)
        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            onBackClick(this, it)
        }
        val wifiSet = findViewById<AppCompatTextView>(R.id.tv_commit)
        ClickHelper.setOnClick(wifiSet, object : ClickHelper.Callback {
            override fun onClick() {
                val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
                // Opens the system Wi-Fi settings screen.
                startActivityForResult(intent, 1000)
            }
        })
        val faq = findViewById<AppCompatTextView>(R.id.tv_faq)
        ClickHelper.setOnClick(faq, object : ClickHelper.Callback {
            override fun onClick() {
                startActivity(Intent(this@QrScanActivity, FaqActivity::class.java))
            }
        })
        val feedback = findViewById<AppCompatTextView>(R.id.tv_feedback)
        ClickHelper.setOnClick(feedback, object : ClickHelper.Callback {
            override fun onClick() {
                startActivity(Intent(this@QrScanActivity, FeedbackActivity::class.java))
            }
        })
        // Registered once, before any scan; runOnUiThread moves the dialog work onto the main
        // thread whatever thread calls onConnected.
        TransferConnection.connect(this, object : TransferConnection.Callback {
            override fun onConnected() {
                println("KFSJEGGSFZB-----------2")
                runOnUiThread {
                    showConnectSuccess(this@QrScanActivity)
                }
            }

            private fun showConnectSuccess(activity: QrScanActivity) {
                // Cancels pending timeouts before the check below, so a connection stops them even
                // when no dialog is showing.
                activity.handler.removeCallbacksAndMessages(null)
                // A connection that arrives before any scan, or after a timeout has replaced the
                // dialog, shows nothing and does not navigate.
                if (activity.connectingDialog != null && activity.connectingDialog?.isShowing!!) {
                    activity.connectingDialog?.dismiss()
                    val connectSuccessDialog = ConnectSuccessDialog(activity)
                    connectSuccessDialog.show()
                    // The success dialog stays up for 2000 ms before the transfer progress screen
                    // opens.
                    // On the activity's handler, which onDestroy clears.
                    activity.handler.postDelayed(
                        { finishAfterConnect(connectSuccessDialog, activity) },
                        2000
                    )
                }
            }

            private fun finishAfterConnect(
                connectSuccessDialog: ConnectSuccessDialog,
                activity: QrScanActivity
            ) {
                connectSuccessDialog.dismiss()
                val intent = Intent(activity, TransferProgressActivity::class.java)
                // The progress screen receives isSend false and the scanned bean.
                intent.putExtra("isSend", false)
                intent.putExtra("erCodeBean", activity.qrCodeBean)
                activity.startActivity(intent)
                // Finishing removes the scanner from the back stack, so leaving the progress
                // screen does not return here.
                activity.finish()
            }
        })
    }
}
