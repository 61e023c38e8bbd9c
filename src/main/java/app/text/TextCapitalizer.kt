/*
 * Returns only the first character, uppercased in the default locale, when it is an ASCII letter,
 * and otherwise an empty string: "abc" gives "A" and "9a" gives "".
 */
package app.text

import android.text.TextUtils
import java.util.Locale
import java.util.regex.Pattern

object TextCapitalizer {
    fun capitalize(s: String?): String {
        if (s == null || TextUtils.isEmpty(s)) return ""
        val firstChar = s!!.substring(0, 1)
        var res = ""
        if (Pattern.compile("^[A-Za-z]+$").matcher(firstChar).matches()) {
            res = firstChar.toUpperCase(Locale.getDefault())
        }
        return res
    }
}
