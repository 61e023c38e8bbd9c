/*
 * Robolectric tests that walk the settings screens from the home tab and check what each row
 * starts and what the started screens show. Each screen is built from the intent its predecessor
 * started, so it runs with the app's real extras. The started helper both pops and checks the next
 * started intent, so its calls must follow the click order exactly.
 */
package com.app.main.ui

import android.content.Intent
import android.graphics.drawable.AnimationDrawable
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import app.text.ExtraStore
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.R
import com.welnefen.ui.FaqActivity
import common.web.ui.page.WebActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SettingsScreensTest {

    /**
     * Runs everything posted to the main looper, such as work the home screen schedules during
     * setup.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openHome(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        return main
    }

    /** The intent [from] started, checked to target [target]. */
    private fun started(from: android.app.Activity, target: Class<*>): Intent {
        // Consumes the intent: a second call reads the next started activity, not this one.
        val intent = shadowOf(from).nextStartedActivity
        assertEquals(target.name, intent.component!!.className)
        return intent
    }

    /** Settings as the home tab's setting button opens them. */
    private fun openSettings(): SettingActivity {
        val main = openHome()
        main.findViewById<View>(R.id.im_setting).performClick()
        return Robolectric.buildActivity(SettingActivity::class.java, started(main, SettingActivity::class.java)).setup().get()
    }

    @Test
    fun settingsRowsOpenTheirScreensAndTheStoredAgreements() {
        // The URLs are stored before settings opens, so they are present whenever the rows read
        // them.
        ExtraStore.putString("privacy_agreement", "http://127.0.0.1/privacy.html")
        ExtraStore.putString("user_agreement", "http://127.0.0.1/user.html")
        ExtraStore.putString("sdk_list_agreement", "http://127.0.0.1/sdk.html")
        ExtraStore.putString("detailed_list_agreement", "http://127.0.0.1/detail.html")
        val settings = openSettings()
        fun click(id: Int) = settings.findViewById<View>(id).performClick()

        click(R.id.tv_setting_about)
        started(settings, AboutActivity::class.java)
        click(R.id.tv_setting_feedback)
        // Both rows open FeedbackActivity; the complaint row passes jubao_type 11 and the feedback
        // row passes 0.
        assertEquals(0, started(settings, FeedbackActivity::class.java).getIntExtra("jubao_type", 0))
        click(R.id.tv_setting_complaint)
        assertEquals(11, started(settings, FeedbackActivity::class.java).getIntExtra("jubao_type", 0))
        click(R.id.tv_setting_usage)
        started(settings, UsageDialogActivity::class.java)
        val agreements = listOf(
            Triple(R.id.tv_setting_privacy, "http://127.0.0.1/privacy.html", "隐私政策"),
            Triple(R.id.tv_setting_user, "http://127.0.0.1/user.html", "用户协议"),
            Triple(R.id.tv_setting_sdk_list, "http://127.0.0.1/sdk.html", "第三方SDK清单"),
            Triple(R.id.tv_setting_detailed_list, "http://127.0.0.1/detail.html", "个人信息收集清单"))
        // Each agreement row must open WebActivity with its stored URL and its own title.
        for ((row, url, title) in agreements) {
            click(row)
            val intent = started(settings, WebActivity::class.java)
            assertEquals(url, intent.getStringExtra(WebActivity.EXTRA_URL))
            assertEquals(title, intent.getStringExtra(WebActivity.EXTRA_TITLE))
        }
    }

    @Test
    fun aboutShowsTitleAndVersionName() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.tv_setting_about).performClick()
        val about = Robolectric.buildActivity(AboutActivity::class.java, started(settings, AboutActivity::class.java)).setup().get()
        assertEquals("关于我们", about.findViewById<TextView>(R.id.tv_title).text.toString())
        // Checks the exact version text, so this line must change whenever the shown version
        // changes.
        assertEquals("V1.0.0", about.findViewById<TextView>(R.id.tv_version).text.toString())
    }

    @Test
    fun faqTitlesToggleTheirContentAndArrow() {
        val context = ApplicationProvider.getApplicationContext<android.content.Context>()
        val faq = Robolectric.buildActivity(FaqActivity::class.java, Intent(context, FaqActivity::class.java)).setup().get()
        // Reads back the resource ID that the arrow's drawable was created from, which Robolectric
        // records.
        fun arrow(id: Int) = shadowOf(faq.findViewById<ImageView>(id).drawable).createdFromResId
        val sections = listOf(
            Triple(R.id.rl_one_title, R.id.im_one_state, R.id.ll_one_content),
            Triple(R.id.rl_two_title, R.id.im_two_state, R.id.tv_two_content))
        // Each section starts collapsed; one click shows its content with the expanded arrow, and
        // a second click hides it again with the collapsed arrow.
        for ((title, state, content) in sections) {
            assertEquals(View.GONE, faq.findViewById<View>(content).visibility)
            faq.findViewById<View>(title).performClick()
            assertEquals(View.VISIBLE, faq.findViewById<View>(content).visibility)
            assertEquals(R.mipmap.ic_faq_arrow_expanded, arrow(state))
            faq.findViewById<View>(title).performClick()
            assertEquals(View.GONE, faq.findViewById<View>(content).visibility)
            assertEquals(R.mipmap.ic_faq_arrow_collapsed, arrow(state))
        }
    }

    @Test
    fun usageGuideOpensAtTheBottomAnimatingAndStopsOnDestroy() {
        val settings = openSettings()
        settings.findViewById<View>(R.id.tv_setting_usage).performClick()
        val controller = Robolectric.buildActivity(UsageDialogActivity::class.java, started(settings, UsageDialogActivity::class.java)).setup()
        val activity = controller.get()
        // Bottom gravity and a floating window make the guide a pop-up over settings rather than a
        // full screen.
        assertEquals(Gravity.BOTTOM, activity.window.attributes.gravity)
        assertTrue("a pop-up over settings, not a full screen", activity.window.isFloating)
        val animation = activity.findViewById<ImageView>(R.id.iv_usage_anim).drawable as AnimationDrawable
        assertTrue(animation.isRunning)
        // Driving the lifecycle through to destroy must stop the animation the screen started.
        controller.pause().stop().destroy()
        assertFalse(animation.isRunning)
    }

    @Test
    fun webPageFromTheHomeTabShowsTitleAndLoadsTheUrl() {
        val main = openHome()
        // The ll_beian row on the home tab opens the web screen with its own title and URL.
        main.findViewById<View>(R.id.ll_beian).performClick()
        val web = Robolectric.buildActivity(WebActivity::class.java, started(main, WebActivity::class.java)).setup().get()
        assertEquals("备案", web.findViewById<TextView>(R.id.tv_title).text.toString())
        // The shadow WebView records the last URL passed to loadUrl, so this checks what
        // WebActivity actually loaded, not just the extras.
        assertEquals("https://beian.miit.gov.cn/#/Integrated/recordQuery",
            shadowOf(web.findViewById<WebView>(R.id.web_view)).lastLoadedUrl)
    }
}
