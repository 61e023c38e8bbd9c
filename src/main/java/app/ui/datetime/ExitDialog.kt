/*
 * Shows a centered exit confirmation that ignores back presses and outside touches, so only its
 * two buttons can close it. onCreate inflates the layout, gives each button its own
 * ButtonClickListener and creates the timer. Either button cancels and clears the timer before
 * dismissing, and only the confirm button reports to listener.
 */
package app.ui.datetime

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import com.welmeno.replacement.assistant.R
import java.util.Timer

class ExitDialog(context: Activity) : Dialog(context, R.style.Dialog) {

    var listener: ExitListener? = null
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert_exit)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        setupViews()
        ensureTimer()
    }

    /**
     * Creates a Timer only when none is held, so calling it again keeps the existing one.
     */
    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    fun setupViews() {
        findViewById<View>(R.id.alert_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.alert_confirm).setOnClickListener(ButtonClickListener())
    }

    interface ExitListener {
        fun confirm()
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.alert_cancel -> {
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
                R.id.alert_confirm -> {
                    // Optional; when it is null, confirm still closes the dialog but no one is
                    // told.
                    if (listener != null) {
                        listener!!.confirm()
                    }
                    timer?.cancel()
                    timer = null
                    dismiss()
                }
            }
        }
    }
}
