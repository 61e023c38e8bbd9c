/*
 * Shows a reminder for one schedule. initViews creates the timer, fills in the start time and
 * content, and wires two buttons that both cancel the timer and close the dialog. The snooze
 * button first passes the schedule and 600 to AlarmScheduler.scheduleAlarm.
 */
package app.feature.ui.common.datetime

import android.animation.AnimatorSet
import android.annotation.SuppressLint
import android.content.Context
import android.widget.TextView
import com.welmeno.replacement.assistant.R
import java.text.DecimalFormat
import java.util.Timer
import app.base.BaseDialog
import app.alarm.data.schedule.model.Schedule
import app.schedule.core.alarm.util.AlarmScheduler

/**
 * 日程提醒弹窗
 * 显示日程内容，并提供延期10分钟或知道了按钮
 *
 * @param context 上下文
 * @param schedule 日程数据
 */
class ScheduleRemindDialog(
    context: Context,
    private val schedule: Schedule
) : BaseDialog(context) {

    /**
     * Set to null after every cancel, so a later initTimer builds a new Timer, since a cancelled
     * Timer accepts no new tasks.
     */
    private var timer: Timer? = null
    /**
     * Pads to at least two digits, so hour 9 and minute 5 display as "9:05".
     */
    private val timeFormat = DecimalFormat("00")

    override fun getLayoutRes(): Int {
        return R.layout.dialog_schedule_remind
    }

    override fun getDimAmount(): Float {
        return 0.8f
    }

    override fun getEnterAnimator(): AnimatorSet? {
        return null
    }

    override fun getExitAnimator(): AnimatorSet? {
        return null
    }

    fun initTimer() {
        // The guard stops repeated calls from replacing a live Timer whose thread would keep
        // running without a reference.
        if (timer == null) {
            timer = Timer()
        }
    }

    /** Closed any way (back, an outside touch, a button): the timer's thread ends. */
    override fun onStop() {
        super.onStop()
        timer?.cancel()
        timer = null
    }

    @SuppressLint("SetTextI18n")
    override fun initViews() {
        initTimer()

        // 设置相应文字
        findViewById<TextView>(R.id.dialog_schedule_remind_begin).apply {
            text = "本条开始时间：${schedule.beginHour}:${timeFormat.format(schedule.beginMinute)}"
        }
        findViewById<TextView>(R.id.dialog_schedule_remind_message).apply {
            text = schedule.content
        }
        // 设置按钮事件
        findViewById<TextView>(R.id.dialog_schedule_remind_ten_late).setOnClickListener {
            // 推迟10分钟
            AlarmScheduler.scheduleAlarm(schedule, 600)
            // Nulling here makes the later cancel in onStop skip through the safe call.
            timer?.cancel()
            timer = null
            dismiss()
        }
        findViewById<TextView>(R.id.dialog_schedule_remind_i_know).setOnClickListener {
            timer?.cancel()
            timer = null
            dismiss()
        }
    }
}
