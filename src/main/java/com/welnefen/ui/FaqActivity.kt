/*
 * Shows a two-section FAQ screen where tapping a section title toggles its body between visible
 * and gone and swaps the arrow icon to match. Each section has its own boolean flag, flipped on
 * every click, so the icon and the visibility change together inside one listener. The back icon
 * closes the screen, and initTopBar fits the top bar under the status bar and gives it light
 * styling.
 */
package com.welnefen.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import app.text.StatusBarHelper
class FaqActivity : BaseActivity2() {
    override fun getLayoutId() = R.layout.activity_faq


    /**
     * Both flags start true, and a true flag makes the next title click show the content and set
     * the expanded arrow, so the first tap on each section opens it.
     */
    private var oneExpanded = true
    private var twoExpanded = true
    override fun initContent(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { onBackClick(it) }
        findViewById<RelativeLayout>(R.id.rl_one_title).setOnClickListener { onOneTitleClick(it) }
        findViewById<RelativeLayout>(R.id.rl_two_title).setOnClickListener { onTwoTitleClick(it) }
    }

    /**
     * The expanded arrow goes with the visible content and the collapsed arrow with the hidden one. Both
     * sections keep this pairing.
     */
    fun onOneTitleClick(v: View) {
        if (oneExpanded) {
            oneExpanded = false
            findViewById<AppCompatImageView>(R.id.im_one_state).setImageResource(R.mipmap.ic_faq_arrow_expanded)
            findViewById<LinearLayoutCompat>(R.id.ll_one_content).visibility=View.VISIBLE
        } else {
            oneExpanded = true
            findViewById<AppCompatImageView>(R.id.im_one_state).setImageResource(R.mipmap.ic_faq_arrow_collapsed)
            findViewById<LinearLayoutCompat>(R.id.ll_one_content).visibility=View.GONE
        }
    }

    /**
     * Same toggle as the first section, except that its body is a single text view rather than a
     * layout; a second tap hides it again and restores the collapsed arrow.
     */
    fun onTwoTitleClick(v: View) {
        if (twoExpanded) {
            twoExpanded = false
            findViewById<AppCompatImageView>(R.id.im_two_state).setImageResource(R.mipmap.ic_faq_arrow_expanded)
            findViewById<AppCompatTextView>(R.id.tv_two_content).visibility=View.VISIBLE
        } else {
            twoExpanded = true
            findViewById<AppCompatImageView>(R.id.im_two_state).setImageResource(R.mipmap.ic_faq_arrow_collapsed)
            findViewById<AppCompatTextView>(R.id.tv_two_content).visibility=View.GONE
        }
    }
    fun onBackClick(v: View) {
        finish()
    }
    override fun initTopBar() {
        StatusBarHelper.setupTopBar(this,findViewById(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
    }
}
