// Stands in for BGAQRCode-Android's ZXingView (cn.bingoogolapple:bga-qrcode-zxing, not on Maven
// Central): the zxing flavour of the camera scanner view; see QRCodeView.
package cn.bingoogolapple.qrcode.zxing

import android.content.Context
import android.util.AttributeSet
import cn.bingoogolapple.qrcode.core.QRCodeView

class ZXingView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : QRCodeView(context, attrs)
