/*
 * Shows the stored schedules as a vertical list grouped by begin date, or an empty-state panel
 * when there are none, and reloads on every resume and on refreshData. Schedules come from
 * CategoryRepository, are sorted by their parsed beginDate and folded into ScheduleGroup rows for
 * ScheduleAdapter. EventBus delivers two kinds of message on the main thread. The string
 * "addSchedule" re-arms alarms for every stored schedule through AlarmScheduler, and a
 * ScheduleEvent with action "Schedule_remind" opens a ScheduleRemindDialog. Both add buttons
 * launch AddScheduleActivity with AlarmScheduler's default schedule.
 */
package com.app.schedule.repeat

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseFragment
import com.app.schedule.repeat.adapter.ScheduleAdapter
import app.text.StatusBarHelper
import app.text.ExtraStore
import app.text.ClickHelper
import app.alarm.data.schedule.util.CategoryRepository
import app.feature.ui.common.datetime.ScheduleRemindDialog
import app.alarm.data.schedule.model.Schedule
import common.feature.main.calendar.model.ScheduleEvent
import app.feature.schedule.calendar.model.ScheduleGroup
import app.schedule.core.alarm.util.AlarmScheduler
import java.text.SimpleDateFormat
import java.util.Timer
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ScheduleFragment : BaseFragment() {
    private var scheduleType: Int = 0
    private var adapter: ScheduleAdapter? = null
    private var timer: Timer? = null

    private var schedules: ArrayList<Schedule> = ArrayList()
    /**
     * Must match the stored beginDate text exactly, for example "2024年03月05日". Otherwise parse
     * throws while the list is being sorted.
     */
    private val dateFormat = SimpleDateFormat("yyyy年MM月dd日")

    override fun getLayoutId(): Int {
        return R.layout.fragment_schedule
    }

    override fun initViews() {
        StatusBarHelper.setupTopBar(requireActivity(), requireView().findViewById<RelativeLayout>(R.id.rl_schedule_top))
        // Registration here is paired with unregister in onDestroy, not onDestroyView. Both
        // subscriber methods call requireActivity, so events can arrive while no view exists.
        EventBus.getDefault().register(this)
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).layoutManager =
            LinearLayoutManager(requireActivity(), LinearLayoutManager.VERTICAL, false)
        adapter = ScheduleAdapter()
        requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).adapter = adapter
        ClickHelper.setOnClick(requireView().findViewById<ImageView>(R.id.tv_right_title)) {
            // The top-bar button launches only while the "schedule_title" flag is false. It passes
            // the current scheduleType, while the empty panel always passes 0.
            if (!ExtraStore.getBoolean("schedule_title")) {
                AddScheduleActivity.Launcher.start(
                    requireActivity(),
                    scheduleType,
                    AlarmScheduler.defaultSchedule()
                )
            }
        }
        ClickHelper.setOnClick(requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty)) {
            AddScheduleActivity.Launcher.start(
                requireActivity(),
                0,
                AlarmScheduler.defaultSchedule()
            )
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters after the fragment itself is destroyed, so no further events reach the
        // subscribers.
        EventBus.getDefault().unregister(this)
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: String) {
        if ("addSchedule" == fromMsg) {
            // Skips the rescheduling work while the host activity is closing.
            if (requireActivity().isFinishing) {
                return
            }
            onAddSchedule()
        }
    }

    override fun refreshData() {
        refreshList()
    }

    override fun onPause() {
        super.onPause()
        if (timer != null) {
            timer!!.cancel()
        }
        timer = null
    }

    override fun onResume() {
        super.onResume()
        refreshList()
        startTimer()
        // Reads the isFirst3 flag and clears it when set, so later resumes read false.
        val isFirst3 = ExtraStore.getBoolean("isFirst3")
        if (isFirst3) {
            ExtraStore.putBoolean("isFirst3", false)
        }
    }

    private fun refreshList() {
        loadSchedules()
    }

    private fun onAddSchedule() {
        // Loads every stored schedule, not just the new one, and asks AlarmScheduler to arm the
        // next occurrence of each.
        val findAll = CategoryRepository.loadSchedules()
        for (schedule in findAll) {
            AlarmScheduler.scheduleNextSchedule(schedule)
        }
    }

    private fun startTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(fromMsg: ScheduleEvent) {
        if (fromMsg.action == "Schedule_remind") {
            if (requireActivity().isFinishing) {
                return
            }
            // Stops quietly when the id no longer matches a stored schedule.
            val schedule = CategoryRepository.findScheduleById(fromMsg.scheduleId) ?: return
            val reminders = schedule.remindList
            // A schedule whose only reminder has type 1 gets no dialog. Several reminders, or
            // none, still fall through to the isDone check.
            if (reminders != null && reminders.size == 1) {
                if (reminders[0].type == 1) {
                    return
                }
            }
            if (schedule.isDone) {
                return
            }
            ScheduleRemindDialog(requireActivity(), schedule).show()
        }
    }


    private fun loadSchedules() {
        schedules = CategoryRepository.loadSchedules()
        if (schedules.size > 0) {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility =
                View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility =
                View.GONE
            // Compares parsed dates rather than strings, so "2024年10月01日" sorts after
            // "2024年09月30日".
            schedules.sortWith(Comparator { o1, o2 ->
                return@Comparator dateFormat.parse(o1.beginDate).compareTo(dateFormat.parse(o2.beginDate))
            })
            // Passes the grouped rows to the adapter, never the flat list.
            adapter?.setNewData(groupByDate(schedules))
        } else {
            requireView().findViewById<RecyclerView>(R.id.rcv_schedule_list).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.ll_schedule_empty).visibility =
                View.VISIBLE
        }
    }

    /**
     * Builds one group per distinct beginDate, in first-seen order. Sorted input [A on 05日, B on
     * 05日, C on 06日] gives groups 05日:[A,B] and 06日:[C].
     */
    private fun groupByDate(list: ArrayList<Schedule>): List<ScheduleGroup> {
        val resultList = mutableListOf<ScheduleGroup>()
        val times = mutableListOf<String>()
        for (mSchedule in list) {
            times.add(mSchedule.beginDate)
        }
        // distinct keeps first occurrences, so the groups follow the sorted order.
        val dedupedTimes = times.distinct()
        for (time in dedupedTimes) {
            val timeSchedules = ScheduleGroup(time, mutableListOf())
            resultList.add(timeSchedules)
        }
        for (i in resultList.indices) {
            //遍历每一条任务
            for (j in list.indices) {
                // Matches by exact string, so each schedule lands in exactly one group and keeps
                // its sorted position inside it.
                if (list[j].beginDate == resultList[i].name) {
                    resultList[i].items.add(list[j])
                }
            }
        }
        return resultList
    }
}
