package app.common.util

object StringUtils {
    /**
     * True for null, empty or whitespace-only text.
     */
    fun isBlank(str: String?): Boolean {
        return str == null || str.isBlank()
    }
}
