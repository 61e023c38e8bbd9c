/*
 * Shows the connecting layout over a background dimmed to 0.8, with no enter or exit animation, so
 * BaseDialog dismisses it at once; whoever shows it must also close it.
 */
package app.dialog

import android.animation.AnimatorSet
import android.app.Activity
import com.welmeno.replacement.assistant.R

import app.base.BaseDialog

class ConnectingDialog constructor(val activity: Activity): BaseDialog(activity) {
    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_connecting
    }

    /**
     * No listeners are attached; this class never closes the dialog itself.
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
