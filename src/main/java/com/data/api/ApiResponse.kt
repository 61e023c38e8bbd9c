/*
 * Carries a status code, message and nullable payload; apiData returns the payload only for code
 * 200 and throws ApiException otherwise.
 */
package com.data.api

import app.net.text.ApiException

data class ApiResponse<T>(val code: Int, val message: String, val data: T?) {
    /**
     * 顺带帮开发者判断了调用是否成功，没成功直接抛异常，简化开发！
     */
    fun apiData(): T? {
        if (code != 200) {
            //接口调用失败
            throw ApiException(code,message)
        }
        return data
    }
}
