/*
 * Shows the transmit-loading layout over an 80% dim with no animators, and wires no click handlers
 * of its own.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import com.welmeno.replacement.assistant.R

import app.base.BaseDialog

/**
 * 公共弹框
 */
class TransmitLoadingDialog constructor(val activity: Activity): BaseDialog(activity) {
    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_transmit_loading
    }

    /**
     * Empty because this class handles no controls in this layout.
     */
    override fun initViews() {
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

}
