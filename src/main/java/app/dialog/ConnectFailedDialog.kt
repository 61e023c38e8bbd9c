/*
 * Shows the connect-failed layout over an 80% dim with no enter or exit animator. Tapping the
 * reconnect text runs the caller's onReconnect callback, if one is set, and then dismisses the
 * dialog.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

import com.welmeno.replacement.assistant.R

import app.base.BaseDialog

/**
 * 公共弹框
 */
class ConnectFailedDialog constructor(val activity: Activity): BaseDialog(activity) {
    /**
     * Set this before the user taps reconnect; if it is left null, the tap only dismisses the
     * dialog.
     */
    var onReconnect: (() -> Unit)? = null
    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_connect_failed
    }

    override fun initViews() {
        findViewById<AppCompatTextView>(R.id.tv_reconnect).setOnClickListener { onReconnectClick(it) }
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    private fun onReconnectClick(view: View?) {
        onReconnect?.invoke()
        dismiss()
    }

}
