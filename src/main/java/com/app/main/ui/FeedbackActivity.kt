/*
 * Collects a feedback message and an 11-character contact number, lets the user pick a category
 * from a radio group, and submits them as a FeedbackRequest through FeedbackViewModel. initViews
 * wires every listener. onFeedbackTypeChanged keeps feedbackType and the highlighted button in
 * step, and submitFeedback validates the input and builds the request. The screen closes after the
 * view model's feedbackResult emits a message, which observeViewModel shows before calling finish.
 * A contact dialog is created on first use, kept in the dialog field and reused on later opens.
 */
package com.app.main.ui

import android.app.Dialog
import android.content.ClipData
import android.content.ClipboardManager
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.welmeno.replacement.assistant.R
import com.data.bean.FeedbackRequest
import com.app.main.base.BaseActivity
import com.logic.viewmodel.FeedbackViewModel

import app.text.StatusBarHelper
import app.common.util.StringUtils
import app.common.util.DeviceInfo
import app.text.ExtraStore
import app.text.MessageHelper
import app.text.AppVersion
import org.koin.androidx.viewmodel.ext.android.getViewModel
import org.jetbrains.anko.backgroundColor

class FeedbackActivity : BaseActivity<FeedbackViewModel>() {
    /**
     * Null until the first showContactDialog call, which creates it; later calls reuse the same
     * instance.
     */
    private var dialog: Dialog? = null

    /**
     * Category code copied into request.feedbackType. It is 1, 2, 3 or 99 depending on the checked
     * button, and it starts at 1, the code that rb_jy sets.
     */
    private var feedbackType = 1

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun initViews(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
        if (intent != null) {
            // Only the value 11 selects the first title. A missing extra reads as 0 and gets the
            // other title.
            val jubao_type = intent.getIntExtra("jubao_type", 0)
            if (jubao_type == 11) {
                findViewById<TextView>(R.id.tv_title).text = "投诉举报"
            } else {
                findViewById<TextView>(R.id.tv_title).text = "意见反馈"
            }

        }

        findViewById<TextView>(R.id.tv_title).setTextColor(Color.parseColor("#333436"))

        findViewById<ImageView>(R.id.iv_back).setOnClickListener(::onBackClick)
        val etIdea = findViewById<EditText>(R.id.et_idea)
        etIdea.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Reads the field's whole length rather than the changed span. The toast repeats
                // on every change, deletions included, while the length stays at 200 or more, and
                // the text is never cut.
                val rawLength = etIdea.text.length
                if (rawLength >= 200) {
                    MessageHelper.show("已达到最大输入限制")
                }
            }

            override fun afterTextChanged(s: Editable) {}
        })
        val etPhone = findViewById<EditText>(R.id.et_phone)
        etPhone.addTextChangedListener(PhoneTextWatcher())
        val rgValue = findViewById<RadioGroup>(R.id.rg_feedback)
        // Routes each check to onFeedbackTypeChanged, which updates both the code and the button
        // colours.
        rgValue.setOnCheckedChangeListener { group, checkedId ->
            onFeedbackTypeChanged(
                group,
                checkedId
            )
        }

        // Swaps the back icon. The listener set just below replaces the earlier onBackClick one,
        // and both call finish.
        findViewById<ImageView>(R.id.iv_back).setImageResource(R.mipmap.icon_dao_hang_guan_bi)
        findViewById<ImageView>(R.id.iv_back)
            .setOnClickListener { view -> closeActivity(view) }

        findViewById<TextView>(R.id.tv_commit)
            .setOnClickListener { view -> submitFeedback(view) }

        findViewById<TextView>(R.id.tv_lxkf)
            .setOnClickListener { view -> onContactServiceClick(view) }
    }

    override fun createViewModel(): FeedbackViewModel {
        return getViewModel()
    }

    override fun onDataReady() {

    }

    override fun observeViewModel() {

        // Every emitted message is shown and then finishes the screen, so any result ends the
        // activity whatever the message says.
        viewModel.feedbackResult().observe(this) {
            showMessageAndFinish(it)
        }
    }

    fun submitFeedback(view: View) {
        // Counts the trimmed characters, the ones that are sent, and does not check for digits.
        if (findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }.length != 11) {
            MessageHelper.show("请输入正确的手机号码")
            return
        }
        // Both fields are trimmed of every character at or below ' ', meaning spaces and control
        // characters, before these checks. Input made only of whitespace therefore reaches the
        // else branch.
        if (!StringUtils.isBlank(findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }) &&
            !StringUtils.isBlank(findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }) &&
            findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }.length == 11
        ) {
            val request = FeedbackRequest()
            // A fixed source string. The version and device id are read fresh on each submit.
            request.appSource = "znhjzs"
            request.appVersion = AppVersion.versionName()
            request.deviceId = DeviceInfo.getDeviceId()
            request.content = findViewById<EditText>(R.id.et_idea).text.toString().trim { it <= ' ' }
            // Sent trimmed, as the length checks above counted it.
            request.contactInformation = findViewById<EditText>(R.id.et_phone).text.toString().trim { it <= ' ' }
            request.feedbackType = feedbackType
            // Does not finish the activity here. Closing waits for feedbackResult to emit.
            viewModel.submit(request)
        } else {
            MessageHelper.show("反馈内容或者联系人不能为空")
        }
    }
    private fun showMessageAndFinish(response: String) {
        MessageHelper.show(response)
        finish()
    }
    /**
     * Puts a fixed string on the clipboard under the label "Label" and confirms with a toast. It
     * is wired to the dialog's tv_copy view, and the view argument is not read.
     */
    fun copyQqNumber(view: View) {
        //得到剪贴板管理器
        val cmb = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
        cmb.setPrimaryClip(
            ClipData
                .newPlainText(
                    "Label",
                    "123456789"
                )
        )
        Toast.makeText(application, "复制成功", Toast.LENGTH_SHORT).show()
    }



    fun closeActivity(view: View) {
        finish()
    }

    /**
     * Each branch sets the code and repaints all four buttons. The checked one gets color_f6222c
     * and the rest get color_BAC0C8, so only one is highlighted at a time. For example, checking
     * rb_gz sets feedbackType to 3 and tints rb_gz alone. Any other id leaves both the code and
     * the colours unchanged.
     */
    fun onFeedbackTypeChanged(group: RadioGroup?, checkedId: Int) {
        when (checkedId) {
            R.id.rb_qt -> {
                feedbackType = 99
                var bg = findViewById<RadioButton>(R.id.rb_jy)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_ts)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_gz)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_qt)
                bg.backgroundColor = resources.getColor(R.color.color_f6222c)

            }

            R.id.rb_jy -> {
                feedbackType = 1
                var bg = findViewById<RadioButton>(R.id.rb_jy)

                bg.backgroundColor = resources.getColor(R.color.color_f6222c)
                bg = findViewById(R.id.rb_ts)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_gz)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_qt)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
            }

            R.id.rb_ts -> {
                feedbackType = 2
                var bg = findViewById<RadioButton>(R.id.rb_jy)

                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_ts)
                bg.backgroundColor = resources.getColor(R.color.color_f6222c)
                bg = findViewById(R.id.rb_gz)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_qt)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
            }

            R.id.rb_gz -> {
                feedbackType = 3;
                var bg = findViewById<RadioButton>(R.id.rb_jy)

                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_ts)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
                bg = findViewById(R.id.rb_gz)
                bg.backgroundColor = resources.getColor(R.color.color_f6222c)
                bg = findViewById(R.id.rb_qt)
                bg.backgroundColor = resources.getColor(R.color.color_BAC0C8)
            }

            else -> {}
        }
    }

    override fun onPause() {
        // Writes two true flags to ExtraStore on every pause, before the superclass handles the
        // pause.
        ExtraStore.put("isFirst", true)
        ExtraStore.put("isDisplayNative", true)
        super.onPause()
    }

    fun onBackClick(view: View?) {
        finish()
    }

    fun dismissDialog(view: View?) {
        dialog!!.dismiss()
    }

    fun onContactServiceClick(view: View?) {
        showContactDialog()
    }

    /**
     * The content view and both click listeners are set again on every call, so a reused dialog
     * gets fresh views. Tapping outside the dialog cancels it.
     */
    fun showContactDialog() {
        if (dialog == null) {
            dialog = Dialog(this, R.style.Theme_AppCompat_Dialog_Alert)
        }
        dialog!!.setContentView(R.layout.dialog_lxkf_layout)
        dialog!!.findViewById<View>(R.id.tv_tips).setOnClickListener(View.OnClickListener { v ->
            dismissDialog(
                v
            )
        })
        dialog!!.findViewById<View>(R.id.tv_copy).setOnClickListener(View.OnClickListener { v ->
            copyQqNumber(v)
        })
        dialog!!.setCanceledOnTouchOutside(true)
        dialog!!.show()
    }
}
