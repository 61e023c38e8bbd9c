/*
 * Shows a modal dialog on top of the given activity and reports the user's choice to the caller's
 * listener; each button dismisses the dialog before calling the listener, so the dialog is already
 * closing when the listener runs, for example when it finishes the activity.
 */
package appkit.ui.widget.dialog.privacy.agreement

import android.animation.AnimatorSet
import android.app.Activity
import android.widget.TextView
import app.base.BaseDialog
import com.welmeno.replacement.assistant.R

/** The privacy agreement dialog of the first launch: the user agrees or leaves. */
object PrivacyAgreementDialog {

    /**
     * The app is expected to go on after onAgree and to leave after onDisagree.
     */
    interface AgreementListener {
        fun onAgree()
        fun onDisagree()
    }

    fun show(activity: Activity, listener: AgreementListener) {
        AgreementDialog(activity, listener).show()
    }

    private class AgreementDialog(activity: Activity, private val listener: AgreementListener) : BaseDialog(activity) {

        init {
            // Only one of the two buttons closes it.
            setCancelable(false)
            // Taps outside the dialog are blocked separately from the back key blocked above.
            setCanceledOnTouchOutside(false)
        }

        override fun getLayoutRes(): Int = R.layout.dialog_privacy_agreement

        override fun getDimAmount(): Float = 0.6f

        override fun initViews() {
            findViewById<TextView>(R.id.tv_agree).setOnClickListener {
                dismiss()
                listener.onAgree()
            }
            findViewById<TextView>(R.id.tv_disagree).setOnClickListener {
                dismiss()
                listener.onDisagree()
            }
        }

        override fun getEnterAnimator(): AnimatorSet? = null

        override fun getExitAnimator(): AnimatorSet? = null
    }
}
