/*
 * Shows a centered dialog that ignores back presses and outside touches, with tip text and
 * callbacks set by the markAll flag fixed at construction. onCreate inflates the layout, gives
 * each button its own ButtonClickListener, ties the submit button's enabled state to the checkbox
 * and creates the timer. Either button passes markAll back to listener, then cancels and clears
 * the timer and dismisses.
 */
package app.ui.datetime

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.welmeno.replacement.assistant.R
import java.util.Timer

class RepeatMarkDialog(context: Activity, markAll: Boolean) : Dialog(context, R.style.Dialog) {

    var listener: MarkListener? = null
    private var timer: Timer? = null
    /**
     * Fixed for the dialog's life and passed unchanged to both MarkListener callbacks, so the
     * receiver knows which action was offered.
     */
    private val markAll: Boolean

    init {
        this.markAll = markAll
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_alert_repeat)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        setupViews()
        ensureTimer()
    }

    fun setupViews() {
        findViewById<View>(R.id.schedule_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.schedule_submit).setOnClickListener(ButtonClickListener())

        // Picks the first tip text when markAll is true and the second otherwise.
        if (markAll) {
            findViewById<TextView>(R.id.schedule_repeat_tip).text = "取消全部标记完成"
        } else {
            findViewById<TextView>(R.id.schedule_repeat_tip).text = "全部标记完成"
        }

        // The submit button is only enabled while the confirmation box is checked
        val repeatCheck: CheckBox? = findViewById(R.id.schedule_repeat_check)
        // Because the lookup is null-checked, a layout without the checkbox leaves the submit
        // button's enabled state as the layout sets it.
        if (repeatCheck != null) {
            repeatCheck.setOnCheckedChangeListener { buttonView, isChecked ->
                findViewById<TextView>(R.id.schedule_submit).isEnabled = isChecked
            }
        }
    }

    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    interface MarkListener {
        fun confirm(mark: Boolean)
        fun cancel(mark: Boolean)
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(v: View) {
            when (v.id) {
                R.id.schedule_cancel -> {
                    // With no listener set, neither button does anything, and because the dialog
                    // is not cancelable it then stays open.
                    if (listener != null) {
                        listener!!.cancel(markAll)
                        timer?.cancel()
                        timer = null
                        dismiss()
                    }
                }
                R.id.schedule_submit -> {
                    if (listener != null) {
                        listener!!.confirm(markAll)
                        timer?.cancel()
                        timer = null
                        dismiss()
                    }
                }
            }
        }
    }

}
