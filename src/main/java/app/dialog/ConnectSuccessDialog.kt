/*
 * Shows the connect-success layout over an 80% dim with no animators, and wires no listeners or
 * callbacks.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import com.welmeno.replacement.assistant.R

import app.base.BaseDialog

/**
 * 公共弹框
 */
class ConnectSuccessDialog constructor(val activity: Activity): BaseDialog(activity) {
    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_connect_success
    }

    /**
     * Empty because this class handles no clicks in the success layout.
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
