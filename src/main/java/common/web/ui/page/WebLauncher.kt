package common.web.ui.page

import android.content.Context
import android.content.Intent

object WebLauncher {
    /**
     * Opens the web page screen on url with title; type (the caller's kind of page) changes nothing
     * on the page.
     */
    fun openUrl(context: Context, url: String, title: String, type: Int) {
        val intent = Intent(context, WebActivity::class.java)
        intent.putExtra(WebActivity.EXTRA_URL, url)
        intent.putExtra(WebActivity.EXTRA_TITLE, title)
        if (context !is android.app.Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }
}
