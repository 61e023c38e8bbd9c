// Stands in for BGAQRCode-Android's QRCodeView (cn.bingoogolapple:bga-qrcode-core, not on Maven
// Central): the camera preview that scans QR codes. The camera is a device, so this view only keeps
// the camera's state; a scan result reaches the screen through its Delegate.
package cn.bingoogolapple.qrcode.core

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.TextView

abstract class QRCodeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface Delegate {
        fun onScanQRCodeSuccess(result: String?)
        fun onCameraAmbientBrightnessChanged(isDark: Boolean)
        fun onScanQRCodeOpenCameraError()
    }

    private var delegate: Delegate? = null
    private val label = TextView(context)

    /** True between starting and stopping the camera. */
    var isCameraOpen = false
        private set

    /** True while the scan frame is shown. */
    var isSpotting = false
        private set

    init {
        setBackgroundColor(Color.DKGRAY)
        label.setTextColor(Color.WHITE)
        addView(label, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        showState()
    }

    fun setDelegate(delegate: Delegate?) {
        this.delegate = delegate
    }

    /** Opens the camera. */
    fun startCamera() {
        isCameraOpen = true
        showState()
    }

    /** Starts looking for a code and shows the scan frame. */
    fun startSpotAndShowRect() {
        if (!isCameraOpen) startCamera()
        isSpotting = true
        showState()
    }

    /** Closes the camera; also stops looking for a code. */
    fun stopCamera() {
        isSpotting = false
        isCameraOpen = false
        showState()
    }

    /** Closes the camera and drops the delegate, for the screen's end. */
    fun onDestroy() {
        stopCamera()
        delegate = null
    }

    private fun showState() {
        label.text = if (isSpotting) "扫描中" else if (isCameraOpen) "相机已开启" else "相机已关闭"
    }
}
