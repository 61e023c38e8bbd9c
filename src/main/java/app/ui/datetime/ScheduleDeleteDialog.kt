/*
 * Asks the user to confirm deleting reminders in a centered dialog that ignores outside touches
 * and the back key. For a delete-all request it shows an extra message and a checkbox row, and
 * keeps submit disabled until the checkbox is ticked. Submit calls the Listener's onConfirm only
 * when one is set, then cancels the Timer and dismisses; with no listener the click does nothing
 * and the dialog stays open. Either cancel button cancels the Timer and dismisses without calling
 * the listener.
 */
package app.ui.datetime

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import com.welmeno.replacement.assistant.R
import java.util.Timer

/**
 *  删除提醒确认提示框。
 *
 */
class ScheduleDeleteDialog(activity: Activity?, private val deleteAll: Boolean) :
    Dialog(activity!!, R.style.SettingsDialog) {

    private var listener: Listener? = null
    private var allCheckBox: CheckBox? = null
    private var submitView: TextView? = null

    /**
     * Created by ensureTimer during initViews and cancelled then cleared on every closing path,
     * which stops its background thread.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.schedule_delete_dialog)
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        initViews()
    }

    fun initViews() {
        ensureTimer()
        //对公用的listener是否为空判断交由子化:after Click事件触发时使用的时候再判断
        allCheckBox = findViewById<CheckBox>(R.id.schedule_delete_switch_all)
        submitView = findViewById<TextView>(R.id.schedule_delete_submit)
        findViewById<View>(R.id.schedule_delete_cancel).setOnClickListener(
            ClickListener()
        )
        findViewById<View>(R.id.timer_delete_cancel).setOnClickListener(
            ClickListener()
        )
        findViewById<View>(R.id.schedule_delete_submit).setOnClickListener(ClickListener())
        // With deleteAll true the message and checkbox row are shown and submit starts disabled,
        // so the user must tick the box first. With deleteAll false both are hidden and submit is
        // enabled at once.
        if (deleteAll) {
            findViewById<TextView>(R.id.schedule_delete_content).visibility =
                View.VISIBLE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility =
                View.VISIBLE
            submitView?.isEnabled = false
        } else {
            findViewById<TextView>(R.id.schedule_delete_content).visibility =
                View.GONE
            findViewById<RelativeLayout>(R.id.schedule_delete_tip_switch_all).visibility =
                View.GONE
            submitView?.isEnabled = true
        }
        if (allCheckBox != null) {
            allCheckBox!!.setOnCheckedChangeListener { buttonView, isChecked -> onAllChecked(buttonView, isChecked) }
        }
    }

    /**
     * Unticking turns submit off again, so submit is enabled exactly while the box is ticked.
     */
    private fun onAllChecked(buttonView: CompoundButton, isChecked: Boolean) {
        findViewById<TextView>(R.id.schedule_delete_submit).isEnabled =
            isChecked
    }

    fun getListener(): Listener? = listener

    /**
     * 设置回调监听
     *
     * @param listener
     */
    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    private inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                // Two separate cancel views share this branch; both close the dialog without
                // notifying the listener.
                R.id.timer_delete_cancel, R.id.schedule_delete_cancel -> {
                    if (timer != null) {
                        timer!!.cancel()
                        timer = null
                    }
                    dismiss()
                }
                R.id.schedule_delete_submit -> {
                    val listener = getListener()
                    if (listener != null) {
                        // Both branches run the same steps; deleteAll only changes the layout that
                        // initViews sets up.
                        if (deleteAll) {
                            listener.onConfirm()
                            if (timer != null) {
                                timer!!.cancel()
                                timer = null
                            }
                            dismiss()
                        } else {
                            listener.onConfirm()
                            if (timer != null) {
                                timer!!.cancel()
                                timer = null
                            }
                            dismiss()
                        }
                    }
                }

                else -> {}
            }
        }
    }

    /**
     * Creates a Timer only when none exists, so repeated calls keep one instance.
     */
    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    /**
     * Declared as a fun interface so callers can pass a lambda to setListener.
     */
    fun interface Listener {
        fun onConfirm()
    }
}
