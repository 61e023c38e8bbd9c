/*
 * Draws url as a QR code image in the download layout and closes when the close image is tapped.
 * The dim is 80% and no animators are supplied.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.welmeno.replacement.assistant.R

import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder

import app.base.BaseDialog

/**
 * 公共弹框
 */
class QrCodeDialog constructor(val activity: Activity, var url: String): BaseDialog(activity) {
    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_download_qr
    }

    override fun initViews() {
        // Encodes on the calling thread at 300 pixels per side. Because this happens here, url
        // must be set before initViews runs, and changing url later does not redraw the image.
        val bitmap = QRCodeEncoder.syncEncodeQRCode(url, 300)
        findViewById<AppCompatImageView>(R.id.im_ercode).setImageBitmap(bitmap)
        findViewById<AppCompatImageView>(R.id.im_close).setOnClickListener { onCloseClick(it) }
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    private fun onCloseClick(view: View?) {
        dismiss()
    }

}
