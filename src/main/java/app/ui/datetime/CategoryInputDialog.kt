/*
 * A modal, centred dialog in which the user types a category name. The layout's text field has
 * spaces stripped as the user types, and a counter shows the current length against 10. Confirm
 * passes the trimmed, non-empty name to the registered OnConfirmListener and closes the dialog.
 * Cancel closes it without notifying anyone. Both buttons cancel and clear the Timer before
 * dismissing.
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

import com.welmeno.replacement.assistant.R

import java.util.Timer

import app.text.MessageHelper

class CategoryInputDialog(context: Activity) :
    Dialog(context, R.style.sdk_dialog_style) {

    /**
     * Created lazily by ensureTimer during onCreate. Each button path that closes the dialog
     * cancels it and sets it back to null.
     */
    private var timer: Timer? = null
    private var listener: OnConfirmListener? = null

    private var editText: EditText? = null
    private var textCounter: TextView? = null

    interface OnConfirmListener {
        fun onConfirm(name: String)
    }

    fun getOnConfirmListener(): OnConfirmListener? = listener

    fun setOnConfirmListener(listener: OnConfirmListener?) {
        this.listener = listener
    }

    /**
     * Creates a Timer only when none is held, so a repeated onCreate keeps a single instance.
     */
    fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_category_input)
        setCanceledOnTouchOutside(false)
        // With both cancel flags off, the back key and outside touches are ignored, so only the
        // two buttons close the dialog.
        setCancelable(false)
        val window = this@CategoryInputDialog.window
        // 设置窗口位置
        val wlp = window!!.attributes
        wlp.gravity = Gravity.CENTER
        setupViews()
        ensureTimer()
    }

    fun setupViews() {
        editText = findViewById(R.id.custom_category_input_nickname)
        textCounter = findViewById(R.id.custom_category_input_textCounter)

        findViewById<View>(R.id.custom_category_button_cancel).setOnClickListener(ButtonClickListener())
        findViewById<View>(R.id.custom_category_button_confirm).setOnClickListener(ButtonClickListener())

        editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Removes every space from the text. For example, "a b" becomes "ab". The setText call
            // fires this watcher again, but the new text has no space, so that pass returns at
            // once. The cursor is then placed at the offset where the edit began.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                //s为输入框内容
                if (!s.toString().contains(" ")) {
                    // 未包含空格
                    return
                }
                var strlist = s?.toString()?.split(" ")
                val buffer = StringBuffer()
                for (item in strlist!!) {
                    buffer.append(item)
                }

                editText?.setText(buffer.toString())

                editText?.setSelection(start)
            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the current length against 10. For example, "abc" gives "3/10". The field's
                // own text is read: after a space was stripped, s is still the old text.
                textCounter?.text = "${editText!!.text.length}/10"
            }
        })
    }

    inner class ButtonClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            when (view.id) {
                R.id.custom_category_button_cancel -> {
                    timer?.cancel()
                    timer = null
                    dismiss()
                }

                // The input is trimmed, so whitespace-only text counts as empty. In that case a
                // message is shown and the dialog stays open. Otherwise the listener gets the name
                // before the Timer is cancelled and the dialog is dismissed.
                R.id.custom_category_button_confirm -> {
                    val editCategory = findViewById<EditText>(R.id.custom_category_input_nickname)
                        .text.toString().trim()
                    if (TextUtils.isEmpty(editCategory)) {
                        MessageHelper.show("请输入类别")
                    } else {
                        listener?.onConfirm(editCategory)
                        timer?.cancel()
                        timer = null
                        dismiss()
                    }
                }
            }
        }
    }
}
