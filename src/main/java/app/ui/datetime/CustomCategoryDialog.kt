/*
 * Lets the user rename a Category in a centered dialog that only its cancel and confirm buttons
 * can close. onCreate calls initViews, which attaches a watcher that strips spaces and updates a
 * length counter, then loads the category's current name into the field. Confirm writes the
 * trimmed text back into the same Category object and passes it to the Listener from setListener.
 * Both buttons cancel the shared Timer and dismiss.
 */
package app.ui.datetime

import android.app.Activity
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.Gravity
import android.view.View
import android.widget.EditText
import android.widget.TextView
import app.text.MessageHelper
import app.alarm.data.schedule.model.Category
import com.welmeno.replacement.assistant.R
import java.util.Timer

/**
 *  自定义分类名称Dialog。
 *
 */
class CustomCategoryDialog(activity: Activity?, private val categorySettingBean: Category) :
    Dialog(activity!!, R.style.SettingsDialog) {
    /**
     * Receives the edited Category on confirm; if it is null, confirm still closes the dialog but
     * leaves the category's name unchanged.
     */
    private var listener: Listener? = null
    private var nicknameView: EditText? = null
    private var submitView: TextView? = null

    /**
     * Created in onCreate and cancelled then set to null by either button, so its background
     * thread is stopped when the dialog closes.
     */
    private var timer: Timer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.custom_category_dialog)
        // Outside touches and the back key are both ignored, so the dialog closes only through the
        // button click handler.
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        val params = window!!.attributes
        params.gravity = Gravity.CENTER
        initViews()
        ensureTimer()
    }

    fun setListener(category: Listener?) {
        this.listener = category
    }

    /**
     * Creates the Timer only when none exists, so repeated calls keep one instance.
     */
    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    fun initViews() {
        nicknameView = findViewById<EditText>(R.id.custom_category_input_nickname)
        submitView = findViewById<TextView>(R.id.custom_category_input_num)
        findViewById<View>(R.id.custom_category_cancel).setOnClickListener(
            ClickListener()
        )
        findViewById<View>(R.id.custom_category_confirm).setOnClickListener(
            ClickListener()
        )
        if (nicknameView != null) {
            nicknameView!!.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence?,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    val str = s.toString()
                    // When the text holds a space, it is rebuilt without spaces and set back. For
                    // example, typing a space after "ab" gives "ab " with start 2, so "ab" is
                    // restored with the cursor at 2. The setText call re-enters this watcher, but
                    // the new text has no space, so it stops after one round.
                    if (str.contains(" ")) {
                        val strings = s?.toString()?.split(" ")
                        val sb = StringBuffer()
                        for (string in strings!!) {
                            sb.append(string)
                        }
                        nicknameView?.setText(sb.toString())
                        nicknameView?.setSelection(start)
                    }
                }

                override fun afterTextChanged(s: Editable?) {
                    if (submitView != null) {
                        // For example, "abc" shows "3/10". The field's own text is read: after a
                        // space was stripped, s is still the old text.
                        submitView!!.text = "${nicknameView!!.text.length}/10"
                    }
                }
            })
        }
        if (nicknameView != null) {
            // Set after the watcher is attached, so the counter shows the initial length and any
            // spaces in the stored name are removed.
            nicknameView!!.setText(categorySettingBean.name)
        }
    }

    fun getListener(): Listener? = listener

    private inner class ClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            val id = view.id
            when (id) {
                R.id.custom_category_cancel -> {
                    if (timer != null) {
                        timer!!.cancel()
                        timer = null
                    }
                    dismiss()
                }

                R.id.custom_category_confirm -> {
                    // trim also drops leading and trailing tabs or newlines, which the watcher
                    // keeps; a field holding only such characters counts as empty and shows a
                    // prompt instead of closing.
                    val nickname = findViewById<EditText>(R.id.custom_category_input_nickname).text.toString().trim()
                    if (!TextUtils.isEmpty(nickname)) {
                        val category = getListener()
                        if (category != null) {
                            categorySettingBean.name = nickname
                            category.onConfirm(categorySettingBean)
                        }
                        if (timer != null) {
                            timer!!.cancel()
                            timer = null
                        }
                        dismiss()
                    } else {
                        MessageHelper.show("请输入类别")
                    }
                }

                else -> {}
            }
        }
    }

    interface Listener {
        fun onConfirm(category: Category)
    }
}
