/*
 * Builds each result in one shared StringBuffer, which is cleared first so earlier calls leave
 * nothing behind.
 */
package app.text.buffer

import app.util.StringDefaults
object StringNormalizer {
    var sb: StringBuffer = StringBuffer()

    //String空指针保护
    fun normalize(str: String?): String {
        sb.setLength(0) //初始化置空
        sb.append(StringDefaults.nullToDefault(str, "")) //拼接字符串
        return sb.toString()
    }
}
