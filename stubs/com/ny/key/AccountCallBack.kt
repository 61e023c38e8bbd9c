// Stand-in for the vendor key service's callback (com.ny.key, no registry serves it).
package com.ny.key

/** Receives the keys the key service hands out; each method has an empty default, as callers override only some. */
interface AccountCallBack {
    fun baiduInfro(ak: String, sk: String) {}

    fun callshowInfro(ak: String) {}

    fun jishuInfro(key: String) {}

    fun zijieInfro(ak: String, sk: String) {}

    fun error() {}
}
