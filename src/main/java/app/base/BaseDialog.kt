package app.base

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.ViewGroup
import android.view.Window
import com.welmeno.replacement.assistant.R

/**
 * Base of the app's dialogs: the layout of [getLayoutRes] over a background dimmed by
 * [getDimAmount]; [initViews] binds it. The enter animator plays when shown and the exit animator
 * before the dialog goes, when the dialog gives them.
 */
abstract class BaseDialog(context: Context) : Dialog(context, R.style.Dialog) {

    abstract fun getLayoutRes(): Int

    abstract fun getDimAmount(): Float

    abstract fun initViews()

    abstract fun getEnterAnimator(): AnimatorSet?

    abstract fun getExitAnimator(): AnimatorSet?

    private var exiting = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(getLayoutRes())
        window?.setDimAmount(getDimAmount())
        window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        initViews()
    }

    override fun show() {
        super.show()
        getEnterAnimator()?.let { animator ->
            animator.setTarget(findViewById(android.R.id.content))
            animator.start()
        }
    }

    override fun dismiss() {
        val animator = getExitAnimator()
        if (animator == null || exiting || !isShowing) {
            super.dismiss()
            return
        }
        exiting = true
        animator.setTarget(findViewById(android.R.id.content))
        animator.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                exiting = false
                super@BaseDialog.dismiss()
            }
        })
        animator.start()
    }
}
