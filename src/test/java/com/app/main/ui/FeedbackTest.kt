/*
 * Robolectric tests of the complaint form, reached the way a user reaches it: home tab, then
 * settings, then the complaint row. Before each test, consent is stored, the app is bootstrapped
 * and a local ReplacementServer takes the place of API base URL 1. The form's request therefore
 * lands in server.feedbacks, where the test reads it back.
 */
package com.app.main.ui

import android.content.ClipboardManager
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import appkit.network.base.ApiClient
import appkit.prefs.base.AgreementPrefs
import com.tordabex.main.MainActivity
import com.uayusg.dnsmrg.AppBootstrap
import com.welmeno.replacement.assistant.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import replacement.server.ReplacementServer

@RunWith(RobolectricTestRunner::class)
class FeedbackTest {
    private lateinit var server: ReplacementServer

    @Before
    fun start() {
        // Consent given: the app has started its view models (Koin).
        AgreementPrefs.setAgreed(true)
        AppBootstrap.instance().init()
        server = ReplacementServer.start()
        // Points base URL slot 1 at the local server before any screen is built.
        ApiClient.baseUrls[1] = server.baseUrl
    }

    @After
    fun stop() {
        server.stop()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** The complaint form, as the settings screen opened from the home tab starts it. */
    private fun openComplaint(): FeedbackActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.findViewById<View>(R.id.im_setting).performClick()
        // Each next screen is built from the intent the previous one started, so the form gets the
        // same extras it gets in the app.
        val settings = Robolectric.buildActivity(SettingActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        settings.findViewById<View>(R.id.tv_setting_complaint).performClick()
        return Robolectric.buildActivity(FeedbackActivity::class.java, shadowOf(settings).nextStartedActivity).setup().get()
    }

    @Test
    fun formIsCheckedSentWithItsTypeAndTheAnswerShown() {
        val form = openComplaint()
        assertEquals("投诉举报", form.findViewById<TextView>(R.id.tv_title).text.toString())
        fun fill(phone: String, idea: String) {
            form.findViewById<EditText>(R.id.et_phone).setText(phone)
            form.findViewById<EditText>(R.id.et_idea).setText(idea)
            form.findViewById<View>(R.id.tv_commit).performClick()
        }
        // Ten digits fail the phone check; the toast text is the only outcome checked.
        fill("1380013800", "app crashes")
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast())
        // Content made only of spaces counts as empty.
        fill("13800138000", "   ")
        assertEquals("反馈内容或者联系人不能为空", ShadowToast.getTextOfLatestToast())

        // Checking a type repaints the buttons: the checked one gets one colour and the other
        // three get the other.
        form.findViewById<RadioButton>(R.id.rb_gz).isChecked = true
        fun colorOf(id: Int) = (form.findViewById<View>(id).background as ColorDrawable).color
        assertEquals(form.getColor(R.color.color_f6222c), colorOf(R.id.rb_gz))
        for (id in listOf(R.id.rb_jy, R.id.rb_ts, R.id.rb_qt)) assertEquals(form.getColor(R.color.color_BAC0C8), colorOf(id))

        fill("13800138000", "app crashes")
        // Polls up to 300 times with 10 ms sleeps, about 3 seconds in all, idling the main looper
        // each time so posted callbacks can run, until the form finishes.
        repeat(300) {
            if (!form.isFinishing) { idle(); Thread.sleep(10) }
        }
        assertTrue(form.isFinishing)
        assertEquals("感谢您的反馈，我们会尽快处理", ShadowToast.getTextOfLatestToast())
        assertEquals(1, server.feedbacks.size)
        val sent = server.feedbacks[0]
        // With rb_gz checked, the form sends type 3.
        assertEquals(3, sent.get("feedbackType").asInt)
        assertEquals("app crashes", sent.get("content").asString)
        assertEquals("13800138000", sent.get("contactInformation").asString)
    }

    @Test
    fun contactServiceDialogCopiesTheNumber() {
        val form = openComplaint()
        form.findViewById<View>(R.id.tv_lxkf).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue(dialog.isShowing)
        // Copy puts the service number on the clipboard; tv_tips then closes the dialog.
        dialog.findViewById<View>(R.id.tv_copy).performClick()
        val clipboard = form.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("123456789", clipboard.primaryClip!!.getItemAt(0).text.toString())
        dialog.findViewById<View>(R.id.tv_tips).performClick()
        assertTrue(!dialog.isShowing)
    }
}
