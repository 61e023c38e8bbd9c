/*
 * A delete confirmation on BaseDialog with a lighter 0.6 dim and no animations; the message given
 * at construction fills its text view when initViews runs.
 */
package app.feature.core.notebook

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.base.BaseDialog
import com.welmeno.replacement.assistant.R

/**
 * Asks before notes are deleted: confirming calls the callback, then closes; cancelling only
 * closes.
 */
class NoteDeleteDialog(val activity: Activity, val message: String) : BaseDialog(activity) {
    /**
     * May stay null; confirming then only closes the dialog.
     */
    private var callback: Callback? = null

    fun interface Callback {
        fun delete()
    }

    /**
     * The callback is read at tap time, so it can be set before or after the dialog is shown.
     */
    fun setCallback(callback: Callback?) {
        this.callback = callback
    }

    override fun getDimAmount(): Float {
        return 0.6f
    }

    override fun getLayoutRes(): Int {
        return R.layout.dialog_note_delete
    }

    override fun initViews() {
        findViewById<TextView>(R.id.tv_delete_message).text = message
        findViewById<TextView>(R.id.tv_delete_cancel).setOnClickListener { dismiss() }
        findViewById<TextView>(R.id.tv_delete_confirm).setOnClickListener {
            // Runs before dismiss, so the callback sees the dialog still showing.
            callback?.delete()
            dismiss()
        }
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }
}
