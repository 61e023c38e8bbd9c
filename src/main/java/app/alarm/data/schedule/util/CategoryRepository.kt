/*
 * Keeps two lists, categories and schedules, as Gson JSON strings in ExtraStore under two keys.
 * Every read parses the stored string afresh, and every change loads the whole list, edits it in
 * memory, then writes the whole list back.
 */
package app.alarm.data.schedule.util

import android.text.TextUtils
import android.util.Log
import app.text.ExtraStore
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.alarm.data.schedule.model.Category
import app.alarm.data.schedule.model.Schedule

object CategoryRepository {
    private const val KEY_CATEGORY = "ddnz_schedule_category"
    private const val KEY_SCHEDULE = "ddnz_schedule"
    
    // 카테고리 관련 메서드
    @JvmStatic
    fun loadCategories(): ArrayList<Category> {
        val json = ExtraStore.getString(KEY_CATEGORY)
        // A missing or blank value, which is how an empty list is saved, gives a new empty list
        // instead of parsing.
        if (TextUtils.isEmpty(json)) return ArrayList()
        return Gson().fromJson(json, object : TypeToken<List<Category>>() {}.type)
    }
    
    /**
     * An empty list is stored as an empty string, so the next load returns an empty list rather
     * than parsing "[]".
     */
    fun saveCategories(list: List<Category>) {
        if (list.isEmpty()) {
            ExtraStore.putString(KEY_CATEGORY, "")
        } else {
            ExtraStore.putString(KEY_CATEGORY, Gson().toJson(list))
        }
    }
    
    /**
     * Only entries whose id matches are changed; checked is set to true whatever item holds. If no
     * id matches, nothing is added and the list is saved unchanged.
     */
    fun updateCategory(item: Category) {
        val list = loadCategories()
        val it = list.iterator()
        while (it.hasNext()) {
            val c = it.next()
            if (c.id == item.id) {
                c.id = item.id
                c.name = item.name
                c.checked = true
            }
        }
        saveCategories(list)
    }
    
    /**
     * Removes every entry with the same id, then appends item, so a replaced entry moves to the
     * end. For example, ids [1,2,3] with id 2 upserted become [1,3,2].
     */
    fun upsertCategory(item: Category) {
        val list = loadCategories()
        val it = list.iterator()
        while (it.hasNext()) {
            if (it.next().id == item.id) it.remove()
        }
        list.add(item)
        saveCategories(list)
    }
    
    /**
     * Each call reloads from storage, so changing the returned object does not persist until it is
     * saved through another method here.
     */
    fun findCategoryById(id: Int): Category? {
        return loadCategories().find { it.id == id }
    }
    
    // 일정 관련 메서드
    @JvmStatic
    fun loadSchedules(): ArrayList<Schedule> {
        val json = ExtraStore.getString(KEY_SCHEDULE)
        if (TextUtils.isEmpty(json)) return ArrayList()
        
        val schedules: ArrayList<Schedule> = Gson().fromJson(json, object : TypeToken<List<Schedule>>() {}.type)
        return schedules
    }
    
    fun saveSchedules(list: List<Schedule>) {
        if (list.isEmpty()) {
            ExtraStore.putString(KEY_SCHEDULE, "")
        } else {
            ExtraStore.putString(KEY_SCHEDULE, Gson().toJson(list))
        }
    }
    
    /**
     * Copies the listed fields onto each stored entry with a matching id; any field not copied
     * keeps its stored value. If no id matches, nothing is added.
     */
    fun updateSchedule(item: Schedule) {
        Log.e("updateSchedule", item.id.toString())
        val list = loadSchedules()
        val it = list.iterator()
        while (it.hasNext()) {
            val c = it.next()
            if (c.id == item.id) {
                c.id = item.id
                c.content = item.content
                c.beginTime = item.beginTime
                c.repeatDays = item.repeatDays
                c.beginDate = item.beginDate
                c.beginYear = item.beginYear
                c.beginMonth = item.beginMonth
                c.beginDay = item.beginDay
                c.beginHour = item.beginHour
                c.beginMinute = item.beginMinute
                c.endYear = item.endYear
                c.endMonth = item.endMonth
                c.endDay = item.endDay
                c.endHour = item.endHour
                c.endMinute = item.endMinute
                c.remindList = item.remindList
                c.repeatType = item.repeatType
                c.categoryId = item.categoryId
                c.categoryName = item.categoryName
                c.remarks = item.remarks
                c.remindOn = item.remindOn
                c.isDone = item.isDone
            }
        }
        saveSchedules(list)
    }
    
    /**
     * As with categories, a replaced schedule moves to the end of the stored order.
     */
    fun upsertSchedule(item: Schedule) {
        val list = loadSchedules()
        val it = list.iterator()
        while (it.hasNext()) {
            if (it.next().id == item.id) it.remove()
        }
        list.add(item)
        saveSchedules(list)
    }
    
    fun findScheduleById(id: Int): Schedule? {
        return loadSchedules().find { it.id == id }
    }
    
    /**
     * Drops every entry sharing item's id; only the id is compared.
     */
    fun removeSchedule(item: Schedule) {
        val alarms = loadSchedules()
        val it = alarms.iterator()
        while (it.hasNext()) {
            val c = it.next()
            if (c.id == item.id) {
                it.remove()
            }
        }
        saveSchedules(alarms)
    }
}
