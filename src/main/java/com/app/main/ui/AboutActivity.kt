/*
 * Shows a static about screen through hooks overridden from BaseActivity2: getLayoutId names the
 * layout, initViews styles the top bar and fills the title and version labels, and initListeners
 * makes the back icon close the activity.
 */
package com.app.main.ui

import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.text.StatusBarHelper
import app.text.AppVersion
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R

class AboutActivity : BaseActivity2() {

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initViews() {
        val topBar = findViewById<RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setupTopBar(this, topBar)
        StatusBarHelper.setLightStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = "关于我们"
        // The label is "V" followed by the version name, so a name of 2.1.0 shows as V2.1.0.
        findViewById<TextView>(R.id.tv_version).text =
            "V" + AppVersion.versionName()
    }

    override fun initListeners(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick() }
    }

    private fun onBackClick() {
        finish()
    }
}
