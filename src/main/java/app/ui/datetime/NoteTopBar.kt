/*
 * A centred, non-cancelable dialog with close, home and share buttons. Each button cancels and
 * clears the Timer, then dismisses the dialog. Only share first calls the registered
 * OnActionListener.
 */
package app.ui.datetime

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View

import com.welmeno.replacement.assistant.R

import java.util.Timer

class NoteTopBar(context: Activity?) : Dialog(context!!, R.style.sdk_dialog_style) {

    private var timer: Timer? = null
    private var listener: OnActionListener? = null

    interface OnActionListener {
        fun onAction()
    }

    fun getOnActionListener(): OnActionListener? = listener

    fun setOnActionListener(listener: OnActionListener?) {
        this.listener = listener
    }

    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.view_notetopbar)
        setCanceledOnTouchOutside(false)
        // Neither the back key nor outside touches close it, so one of the three buttons must be
        // pressed.
        setCancelable(false)
        val window = this@NoteTopBar.window
        //设置窗口位置
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        setupButtons()
    }

    fun setupButtons() {
        findViewById<View>(R.id.bt_top_floating_close).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.bt_top_floating_home).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.bt_top_floating_share).setOnClickListener(ButtonClickListener())
        // The Timer is created here as part of button setup, so it exists once onCreate has
        // finished.
        ensureTimer()
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                // Close and home behave the same way: they dismiss the dialog without notifying
                // the listener.
                R.id.bt_top_floating_close, R.id.bt_top_floating_home -> {
                    timer?.cancel()
                    timer = null
                    dismiss()
                }

                // The listener is called before dismissal. A null listener is skipped and the
                // dialog still closes.
                R.id.bt_top_floating_share -> {
                    listener?.onAction()
                    timer?.cancel()
                    timer = null
                    dismiss()
                }

                else -> {}
            }
        }
    }
}
