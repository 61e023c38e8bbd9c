/*
 * Shows a QR code for a transfer description received in the intent and waits for the receiving
 * device to answer. The six transfer steps are reset first, then the bean is turned into JSON and
 * drawn, and a connection listener is registered. Text received from the peer is kept as the
 * receiver address and starts the transfer after a delay. A finished transfer opens the progress
 * screen as sender and closes this screen.
 */
package com.welnefen.ui

import android.graphics.Bitmap
import android.os.Bundle
import android.os.Handler
import android.view.View
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import org.jetbrains.anko.internals.AnkoInternals
import app.text.StatusBarHelper
import com.app.text.GsonUtils
import app.text.ClickHelper
import com.clone.app.transfer.bean.ErCodeBean
import app.dialog.QrCodeDialog
import shared.module.main.transfer.manager.TransferConnection
class QrCodeActivity : BaseActivity2() {

    var erCodeBean: ErCodeBean = ErCodeBean()
    /**
     * Replaced by the text received in onContent and passed on under the receiveIp key to the
     * progress screen.
     */
    var receiveIp: String = "0.0.0.0"
    override fun getLayoutId() = R.layout.activity_qr_code

    fun onBackClick(v: View) {
        finish()
    }
    override fun initContent(savedInstanceState: Bundle?) {
        TransferConnection.resetStep1()
        TransferConnection.resetStep2()
        TransferConnection.resetStep3()
        TransferConnection.resetStep4()
        TransferConnection.resetStep5()
        TransferConnection.resetStep6()

        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        ClickHelper.setOnClick(findViewById(R.id.tv_commit), object : ClickHelper.Callback {
            override fun onClick() { QrCodeDialog(this@QrCodeActivity, "https://cdn.example/\u667a\u80fd\u6362\u673a\u52a9\u624b.apk").show()
            }
        })
        // The cast is non-null, so the intent must carry an ErCodeBean under this key; the same
        // object is later forwarded to the progress screen.
        erCodeBean = intent?.getSerializableExtra("erCodeBean") as ErCodeBean
        showQrCode(GsonUtils.toJson(erCodeBean))
        //注册监听
        TransferConnection.registerListener(this, object : TransferConnection.SendListener{
            override fun onFinished() {
                System.out.println("KFSJEGGSFZB-----------3")
                AnkoInternals.internalStartActivity(this@QrCodeActivity, TransferProgressActivity::class.java,
                    arrayOf(Pair("isSend",true),
                    Pair("erCodeBean",erCodeBean),
                    Pair("receiveIp",receiveIp))
                )
                finish()
            }

            override fun onConnected() {
                super.onConnected()
            }

            override fun onContent(content: String) {
                //收到文本
                System.out.println("KFSJEGGSFZB-----------1")
                receiveIp = content
                runOnUiThread {
                    // The start is posted 1500 ms later on a main-thread handler, with the
                    // received content as the target, a mode argument of 2 and no callback.
                    Handler().postDelayed({
                        //开始传输
                        TransferConnection.startTransfer(this@QrCodeActivity,content,2,null)
                    }, 1500)
                }
            }
            override fun onCancel() {

            }

        })

    }

    fun showQrCode(content: String) {

        // Encodes at 200 pixels; the result may be null, and it is set on the image view as it is.
        val qrBmp: Bitmap? = QRCodeEncoder.syncEncodeQRCode(content, 200)
        findViewById<AppCompatImageView>(R.id.im_ercode).setImageBitmap(qrBmp)
    }

    override fun initTopBar() {
        StatusBarHelper.setupTopBar(this,findViewById(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
    }
}
