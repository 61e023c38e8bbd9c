/*
 * Shows a web page in a WebView, with the title and URL taken from the EXTRA_TITLE and EXTRA_URL
 * intent extras; a missing extra becomes an empty string.
 */
package common.web.ui.page

import android.os.Bundle
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import app.text.StatusBarHelper
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R

/**
 * Shows one web page under the title it was opened with.
 */
class WebActivity : BaseActivity2() {
    private lateinit var webView: WebView

    override fun getLayoutId(): Int {
        return R.layout.activity_web
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_top))
        StatusBarHelper.setLightStatusBar(this)
        findViewById<TextView>(R.id.tv_title).text = intent.getStringExtra(EXTRA_TITLE) ?: ""
        findViewById<ImageView>(R.id.iv_back).setOnClickListener { finish() }
        webView = findViewById(R.id.web_view)
        webView.settings.javaScriptEnabled = true
        // A WebViewClient keeps link navigation inside this WebView instead of handing it to
        // another app.
        webView.webViewClient = WebViewClient()
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "")
    }

    override fun onDestroy() {
        // The guard skips destroy when initView never assigned the view; the WebView is destroyed
        // before the activity's own teardown.
        if (::webView.isInitialized) webView.destroy()
        super.onDestroy()
    }

    companion object {
        const val EXTRA_URL = "url"
        const val EXTRA_TITLE = "title"
    }
}
