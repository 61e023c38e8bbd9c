package com.app.text

import com.google.gson.Gson

/** JSON to objects and back, with one shared Gson. */
object GsonUtils {

    private val gson = Gson()

    fun <T> fromJson(json: String?, cls: Class<T>): T? = gson.fromJson(json, cls)

    fun toJson(obj: Any?): String = gson.toJson(obj)
}
