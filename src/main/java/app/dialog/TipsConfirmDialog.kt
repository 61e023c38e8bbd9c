/*
 * Shows a two-button confirmation. Commit notifies listener and then dismisses, while quit only
 * dismisses, so the listener hears about confirms but never about a cancel.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import android.view.View
import android.widget.TextView

import com.welmeno.replacement.assistant.R

import app.base.BaseDialog

/**
 * 公共弹框
 */
class TipsConfirmDialog constructor(val activity: Activity): BaseDialog(activity) {

    var listener:ConfirmListener? = null

    /**
     * Callback for the commit button; assign an implementation to listener before the user can tap
     * commit.
     */
    interface ConfirmListener {
        fun onConfirm()
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_tips_confirm
    }

    override fun initViews() {
        findViewById<TextView>(R.id.bt_commit).setOnClickListener { onCommitClick(it) }
        findViewById<TextView>(R.id.bt_quit).setOnClickListener { onQuitClick(it) }
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    /**
     * The listener runs before dismiss, while the dialog is still showing.
     */
    private fun onCommitClick(view: View?) {
        listener?.onConfirm()
        dismiss()
    }

    private fun onQuitClick(view: View?) {
        dismiss()
    }

}
