/*
 * Shows a usage guide as a full-width, content-high panel at the bottom of the window; onCreate
 * starts the frame animation drawn by its ImageView and keeps it in a field so that onDestroy can
 * stop it if it is still running.
 */
package com.app.main.ui

import android.graphics.drawable.AnimationDrawable
import android.os.Bundle
import android.view.WindowManager
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.welmeno.replacement.assistant.R

/**
 * 使用方法窗口：底部弹窗，展示 ImageView 中的帧动画。
 */
class UsageDialogActivity : AppCompatActivity() {

    private var animationDrawable: AnimationDrawable? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_usage_guide)
        // 底部弹窗：把 dialog 主体拉到窗口底部
        window.setGravity(android.view.Gravity.BOTTOM)
        val params = window.attributes
        params.width = WindowManager.LayoutParams.MATCH_PARENT
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        val iv = findViewById<ImageView>(R.id.iv_usage_anim)
        // 播放 ImageView 中的帧动画
        animationDrawable = iv.drawable as AnimationDrawable
        animationDrawable!!.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        animationDrawable?.let { if (it.isRunning) it.stop() }
    }
}
