package app.common.util

object DateUtils {
    /**
     * True for null, empty or whitespace-only text.
     */
    fun isBlank(str: String?): Boolean {
        return str == null || str.isBlank()
    }
}
