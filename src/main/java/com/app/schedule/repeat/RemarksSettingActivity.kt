/*
 * Edits a remarks text and returns it to the caller. start puts the initial text in a companion
 * field and launches for a result; initView copies it into the EditText and keeps a "length/30"
 * counter updated on every edit. The right title button returns the typed text under
 * "remarkString" with RESULT_OK. The back button and the back key finish without setting a result.
 * A Timer is created on resume and cancelled on pause.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import app.text.StatusBarHelper
import app.text.ClickHelper
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R
import java.util.Timer

class RemarksSettingActivity : BaseActivity2() {
    companion object {
        /**
         * Passes the initial text from start to initView without an intent extra; it keeps its
         * value after the screen closes.
         */
        private var remarks = ""
        fun setRemarks(str: String) {
            remarks = str
        }

        fun onBackClick(activity: RemarksSettingActivity, view: View) {
            activity.finish()
        }

        /**
         * The caller gets the edited text back in onActivityResult under this requestCode.
         */
        fun start(activity: Activity, requestCode: Int, remarks: String) {
            setRemarks(remarks)
            val intent = Intent(activity, RemarksSettingActivity::class.java)
            activity.startActivityForResult(intent, requestCode)
        }
    }

    override fun getLayoutId() = R.layout.comp_activity_remark_set

    private var timer: Timer? = null

    override fun initData() {}

    /**
     * No result is set on this path, so the caller receives the default RESULT_CANCELED.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * A cancelled Timer cannot schedule tasks again, so it is dropped here and ensureTimer builds
     * a fresh one on the next resume.
     */
    override fun onPause() {
        super.onPause()
        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()
        ensureTimer()
    }

    @SuppressLint("SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.remarks_setting_rl_top))
        StatusBarHelper.setLightStatusBar(this, true)

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).setText(remarks)

        // Shows the length over 30, so "abc" gives "3/30"; this code does not limit the length.
        findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${remarks.length}/30"

        findViewById<TextView>(R.id.remarks_setting_back).setOnClickListener { onBackClick(this, it) }

        ClickHelper.setOnClick(findViewById<TextView>(R.id.remarks_setting_right_title), object : ClickHelper.Callback {
            override fun onClick() {
                val intent = Intent()
                // The text is read when the button is tapped, so it includes every edit made so
                // far.
                intent.putExtra("remarkString", findViewById<EditText>(R.id.remarks_setting_edit_remarks).text.toString())
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        })

        findViewById<EditText>(R.id.remarks_setting_edit_remarks).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(editable: Editable?) {
                findViewById<TextView>(R.id.remarks_setting_remarks_quantity).text = "${editable?.length}/30"
            }

        })

    }

    /**
     * A Timer is created only when none exists, so resuming twice without a pause does not leave a
     * second one running.
     */
    private fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }
}
