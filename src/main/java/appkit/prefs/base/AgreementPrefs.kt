package appkit.prefs.base

import app.text.ExtraStore

/** Whether the user agreed to the privacy policy (kept in the app's settings). */
object AgreementPrefs {

    private const val KEY_AGREED = "privacy_agreed"

    fun isAgreed(): Boolean = ExtraStore.getBoolean(KEY_AGREED)

    fun setAgreed(agreed: Boolean) {
        ExtraStore.putBoolean(KEY_AGREED, agreed)
    }
}
