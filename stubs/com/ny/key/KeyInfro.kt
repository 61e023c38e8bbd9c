// Stand-in for the vendor key service com.ny.key.KeyInfro (no registry serves it): instead of asking the
// vendor's server it hands out the keys of a local setting, the class-path file ny/key.properties (stubs/data),
// each key overridable by the system property "ny.key.<name>" (an empty value means not set).
package com.ny.key

import java.util.Properties

object KeyInfro {

    /** Hands [callback] every key set for it, on the caller's thread; calls error() when none is set. */
    fun getAcccount(account: String, debug: Boolean, password: String, callback: AccountCallBack) {
        val baiduAk = key("baidu.ak")
        val baiduSk = key("baidu.sk")
        val callshowAk = key("callshow.ak")
        val jishu = key("jishu")
        val zijieAk = key("zijie.ak")
        val zijieSk = key("zijie.sk")
        if (listOf(baiduAk, baiduSk, callshowAk, jishu, zijieAk, zijieSk).all { it == null }) {
            callback.error()
            return
        }
        if (baiduAk != null && baiduSk != null) callback.baiduInfro(baiduAk, baiduSk)
        if (callshowAk != null) callback.callshowInfro(callshowAk)
        if (zijieAk != null && zijieSk != null) callback.zijieInfro(zijieAk, zijieSk)
        if (jishu != null) callback.jishuInfro(jishu)
    }

    private fun key(name: String): String? {
        val value = System.getProperty("ny.key.$name") ?: settings.getProperty(name)
        return value?.takeIf { it.isNotEmpty() }
    }

    private val settings: Properties by lazy {
        Properties().apply {
            KeyInfro::class.java.classLoader?.getResourceAsStream("ny/key.properties")?.use { load(it) }
        }
    }
}
