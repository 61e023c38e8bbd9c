package com.tellerio.admsrg.cslkdlsg

import android.os.Bundle
import android.util.TypedValue
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.common.util.StringUtils
import app.feature.core.notebook.NoteStore
import app.feature.core.notebook.NoteEventListener
import app.feature.core.notebook.NoteItem
import app.text.StatusBarHelper
import app.text.MessageHelper
import com.google.gson.Gson
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R

/**
 * The note editor: shows the note's text, stores it on save and tells the listener "add"; back
 * leaves without storing.
 */
class NoteEditActivity : BaseActivity2() {
    private lateinit var note: NoteItem

    override fun getLayoutId(): Int {
        return R.layout.activity_note_edit
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
        note = Gson().fromJson(intent.getStringExtra(EXTRA_NOTE), NoteItem::class.java) ?: NoteItem()
        findViewById<TextView>(R.id.tv_title).text = if (note.id == 0) "新建笔记" else "编辑笔记"
        val etNote = findViewById<EditText>(R.id.et_note)
        etNote.setText(note.note)
        note.sizes.firstOrNull()?.let { etNote.setTextSize(TypedValue.COMPLEX_UNIT_SP, it.toFloat()) }
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.tv_save).setOnClickListener { save() }
    }

    private fun save() {
        val text = findViewById<EditText>(R.id.et_note).text.toString()
        if (StringUtils.isBlank(text)) {
            MessageHelper.show("内容不能为空")
            return
        }
        note.note = text
        NoteStore.save(note)
        listener?.onStatusChanged("add")
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        // The listener is the screen that opened this editor: it is not kept once the editor ends.
        if (isFinishing) listener = null
    }

    companion object {
        const val EXTRA_NOTE = "note"

        /** Set by Navigator.open for the editor it starts. */
        var listener: NoteEventListener? = null
    }
}
