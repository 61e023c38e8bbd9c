package app.alarm.data.schedule.model

/** A schedule category: the fixed ones and the custom ones the store keeps. icon is a mipmap id. */
class Category(var id: Int, var icon: Int, var name: String) {
    var checked: Boolean = false
}
