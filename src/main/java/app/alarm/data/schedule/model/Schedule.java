/*
 * A schedule record kept as JSON. The all-arguments constructor fills every stored field except
 * remindOn and done. prepare swaps the nulls that older stored data leaves for empty values, and
 * refresh rebuilds beginDate and beginTime from the begin parts. Each setter changes one field
 * with no checks, so after changing the begin year, month, day, hour or minute a caller needs
 * refresh, or the date text and minute of day keep their old values.
 */
package app.alarm.data.schedule.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import common.module.core.schedule.bean.RemindSetting;

/**
 * One schedule as the store keeps it (Gson JSON). The begin date is kept both as its parts and as
 * the text "yyyy年M月d日" (beginDate); beginTime is the start as minutes since midnight. An end of
 * all zeros means "no end". repeatDays holds the weekday bits (Monday = 1 ... Sunday = 64), or
 * -1 / -2 for a schedule without repeat whose start was still ahead / already past when saved.
 */
public class Schedule implements Serializable {
    private String content;
    private int id;
    /**
     * Derived by refresh as beginHour * 60 + beginMinute. setBeginTime writes it directly and can
     * leave it out of step with the begin parts.
     */
    private int beginTime;
    /**
     * Several days add up: Monday and Sunday together give 1 + 64 = 65.
     */
    private int repeatDays;
    /**
     * Built by refresh without zero padding, so month 3 and day 5 read as "3月5日".
     */
    private String beginDate;
    private int beginYear;
    private int beginMonth;
    private int beginDay;
    private int beginHour;
    private int beginMinute;
    /**
     * refresh leaves the end parts untouched; nothing in this class derives a value from them.
     */
    private int endYear;
    private int endMonth;
    private int endDay;
    private int endHour;
    private int endMinute;
    /**
     * Null after reading stored data that lacks it, until prepare gives an empty list.
     */
    private List<RemindSetting> remindList;
    private int repeatType;
    private int categoryId;
    private String categoryName;
    private String remarks;
    /** The reminder switch of the details screen; a new schedule reminds. */
    private boolean remindOn = true;
    /**
     * A primitive, so a new schedule starts as not done.
     */
    private boolean done;

    /**
     * Stores the arguments as given and calls neither refresh nor prepare, so beginDate and
     * beginTime must already match the begin parts, and null text or list arguments stay null.
     */
    public Schedule(String content, int id, int beginTime, int repeatDays, String beginDate,
                    int beginYear, int beginMonth, int beginDay, int beginHour, int beginMinute,
                    int endYear, int endMonth, int endDay, int endHour, int endMinute,
                    List<RemindSetting> remindList, int repeatType, int categoryId,
                    String categoryName, String remarks) {
        this.content = content;
        this.id = id;
        this.beginTime = beginTime;
        this.repeatDays = repeatDays;
        this.beginDate = beginDate;
        this.beginYear = beginYear;
        this.beginMonth = beginMonth;
        this.beginDay = beginDay;
        this.beginHour = beginHour;
        this.beginMinute = beginMinute;
        this.endYear = endYear;
        this.endMonth = endMonth;
        this.endDay = endDay;
        this.endHour = endHour;
        this.endMinute = endMinute;
        this.remindList = remindList;
        this.repeatType = repeatType;
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.remarks = remarks;
    }

    /** Fields missing from older stored JSON come back as null: give them their empty values. */
    public void prepare() {
        if (content == null) content = "";
        if (categoryName == null) categoryName = "";
        if (remarks == null) remarks = "";
        // Running prepare again changes nothing, as it only fills fields that are still null.
        if (remindList == null) remindList = new ArrayList<>();
    }

    /** Recomputes the derived fields (date text, minute of day) from the begin parts. */
    public void refresh() {
        beginDate = beginYear + "年" + beginMonth + "月" + beginDay + "日";
        // For example 9:30 gives 9 * 60 + 30 = 570; with hours 0–23 and minutes 0–59 the result
        // lies in 0–1439.
        beginTime = beginHour * 60 + beginMinute;
    }

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getBeginTime() { return beginTime; }
    public void setBeginTime(int beginTime) { this.beginTime = beginTime; }
    public int getRepeatDays() { return repeatDays; }
    public void setRepeatDays(int repeatDays) { this.repeatDays = repeatDays; }
    public String getBeginDate() { return beginDate; }
    public void setBeginDate(String beginDate) { this.beginDate = beginDate; }
    public int getBeginYear() { return beginYear; }
    public void setBeginYear(int beginYear) { this.beginYear = beginYear; }
    public int getBeginMonth() { return beginMonth; }
    public void setBeginMonth(int beginMonth) { this.beginMonth = beginMonth; }
    public int getBeginDay() { return beginDay; }
    public void setBeginDay(int beginDay) { this.beginDay = beginDay; }
    public int getBeginHour() { return beginHour; }
    public void setBeginHour(int beginHour) { this.beginHour = beginHour; }
    public int getBeginMinute() { return beginMinute; }
    public void setBeginMinute(int beginMinute) { this.beginMinute = beginMinute; }
    public int getEndYear() { return endYear; }
    public void setEndYear(int endYear) { this.endYear = endYear; }
    public int getEndMonth() { return endMonth; }
    public void setEndMonth(int endMonth) { this.endMonth = endMonth; }
    public int getEndDay() { return endDay; }
    public void setEndDay(int endDay) { this.endDay = endDay; }
    public int getEndHour() { return endHour; }
    public void setEndHour(int endHour) { this.endHour = endHour; }
    public int getEndMinute() { return endMinute; }
    public void setEndMinute(int endMinute) { this.endMinute = endMinute; }
    /**
     * Returns the list itself, so a caller that adds or removes reminders changes this schedule.
     */
    public List<RemindSetting> getRemindList() { return remindList; }
    public void setRemindList(List<RemindSetting> remindList) { this.remindList = remindList; }
    public int getRepeatType() { return repeatType; }
    public void setRepeatType(int repeatType) { this.repeatType = repeatType; }
    public int getCategoryId() { return categoryId; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public String getCategoryName() { return categoryName; }
    public void setCategoryName(String categoryName) { this.categoryName = categoryName; }
    public String getRemarks() { return remarks; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public boolean getRemindOn() { return remindOn; }
    /**
     * Only records the switch; no reminder is set or cancelled here.
     */
    public void setRemindOn(boolean remindOn) { this.remindOn = remindOn; }
    public boolean isDone() { return done; }
    public void setDone(boolean done) { this.done = done; }
}
