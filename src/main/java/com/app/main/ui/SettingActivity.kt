/*
 * Builds the settings screen in initView. It sets up the top bar and the light status bar, makes
 * back finish the screen, and gives each row a tap that starts a screen: About, Feedback, a
 * complaint form and the usage screen. The four agreement rows all open WebLauncher with an
 * address read from ExtraStore.
 */
package com.app.main.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.text.StatusBarHelper
import app.text.ExtraStore
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R
import common.web.ui.page.WebLauncher

/**
 * Settings: one row per screen that nothing else opens, and the four agreements whose addresses
 * the splash stored, each shown in the web page.
 */
class SettingActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_setting
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
        // The title is set in code, so this layout needs no title string of its own.
        findViewById<TextView>(R.id.tv_title).text = "设置"
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_setting_about).setOnClickListener {
            startActivity(Intent(this, AboutActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_setting_feedback).setOnClickListener {
            startActivity(Intent(this, FeedbackActivity::class.java))
        }
        findViewById<TextView>(R.id.tv_setting_complaint).setOnClickListener {
            // The complaint row opens the same FeedbackActivity as the feedback row; the only
            // difference is the extra jubao_type set to 11.
            startActivity(Intent(this, FeedbackActivity::class.java).putExtra("jubao_type", 11))
        }
        findViewById<TextView>(R.id.tv_setting_usage).setOnClickListener {
            startActivity(Intent(this, UsageDialogActivity::class.java))
        }
        // Each key must equal the ExtraStore key the address was saved under. The title is the
        // heading handed to the web page.
        bindAgreement(R.id.tv_setting_privacy, "privacy_agreement", "隐私政策")
        bindAgreement(R.id.tv_setting_user, "user_agreement", "用户协议")
        bindAgreement(R.id.tv_setting_sdk_list, "sdk_list_agreement", "第三方SDK清单")
        bindAgreement(R.id.tv_setting_detailed_list, "detailed_list_agreement", "个人信息收集清单")
    }

    /**
     * The address is read when the row is tapped, so one the splash stored later is used.
     */
    private fun bindAgreement(rowId: Int, key: String, title: String) {
        findViewById<TextView>(rowId).setOnClickListener {
            // A key that was never stored still opens the page, with whatever getString gives for
            // a missing key.
            WebLauncher.openUrl(this, ExtraStore.getString(key), title, 2)
        }
    }
}
