package app.util

object StringDefaults {
    /**
     * Returns str, or defaultValue when str is null.
     */
    fun nullToDefault(str: String?, defaultValue: String): String {
        return str ?: defaultValue
    }
}
