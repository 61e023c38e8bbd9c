/*
 * Splash screen that gates start-up on privacy consent and then hands off to MainActivity. It
 * first stores the agreement URLs, either fixed values for the "baidu" channel or ones fetched in
 * the background, then shows the consent dialog unless consent was saved earlier. Once consent
 * exists, startSplash plays the animation, requests account keys and posts jumpRunnable for five
 * seconds later. openMainActivity uses canNavigate so only the first call navigates, and onDestroy
 * removes pending callbacks from both handlers.
 */
package com.welmeno.replacement.assistant.ui.splash

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import appkit.network.base.ApiClient
import appkit.prefs.base.AgreementPrefs
import appkit.ui.widget.dialog.privacy.agreement.PrivacyAgreementDialog
import app.text.ExtraStore
import appkit.util.base.ChannelUtils
import com.uayusg.dnsmrg.AppBootstrap
import com.tordabex.main.MainActivity
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welmeno.replacement.assistant.R
import com.ny.key.AccountCallBack
import com.ny.key.KeyInfro
import kotlinx.android.synthetic.main.activity_splash.iv_ani
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SplashActivity : BaseActivity2() {
    var targetIndex = 0
    val handler = Handler()
    /**
     * targetIndex is read when the runnable runs, so the value startSplash sets before posting is
     * the one passed.
     */
    val jumpRunnable = Runnable {
        openMainActivity(targetIndex)
    }

    val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Cleared on the first openMainActivity call, after which later calls return at once.
     */
    var canNavigate = true


    override fun onDestroy() {
        super.onDestroy()
        mainHandler.removeCallbacksAndMessages(null) // 清除所有延迟跳转
        // jumpRunnable is posted on handler, not mainHandler, so the line above does not cancel
        // it. This removal stops it from starting MainActivity after the splash is destroyed.
        handler.removeCallbacks(jumpRunnable)
    }

    override fun onSplashReady() {

    }

    override fun getLayoutId(): Int {
        return R.layout.activity_splash
    }

    override fun initView(savedInstanceState: Bundle?) {
        // In the non-"baidu" case the fetch runs asynchronously on IO, so the consent check goes
        // on without waiting for it.
        getAgreementList()
        checkPrivacyAgreement()

    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        // The back key is consumed on the splash screen and other keys go to the default handling.
        if (event.keyCode === KeyEvent.KEYCODE_BACK) {
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    fun fetchAccountKeys() {
        // On success the two keys are stored and onSplashReady is called. error() does nothing, so
        // the timed jump still goes ahead.
        KeyInfro.getAcccount("YOUR_APP_ID", false, "YOUR_ACCOUNT_ID", object : AccountCallBack {
            override fun zijieInfro(ak: String, sk: String) {
                ExtraStore.putString("huoshan_ak", ak)
                ExtraStore.putString("huoshan_sk", sk)
                onSplashReady()
            }

            override fun error() {

            }
        })
    }

    fun openMainActivity(index: Int) {
        if (!canNavigate) return
        canNavigate = false
        val intent = Intent(this@SplashActivity, MainActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
        finish()
    }

    fun startSplash() {
        iv_ani.visibility = View.VISIBLE
        iv_ani.playAnimation()
        fetchAccountKeys()
        // The "index" extra defaults to 0 when absent.
        targetIndex = intent.getIntExtra("index", 0)
        // Fires 5000 ms after the animation starts, unless onDestroy removes it first.
        handler.postDelayed(jumpRunnable, 5000)
    }

    fun getAgreementList() {
        // 渠道判断
        if (ChannelUtils.getChannel(this) == "baidu") {
            ExtraStore.putString("privacy_agreement", "https://h5.vendor.example/protocol-config/znhjzs/a87cd0919ecf4751b3e09f8fe9ffd45d.html")
            ExtraStore.putString("user_agreement", "https://h5.vendor.example/protocol-config/znhjzs/c959137094964bbc8f8f516b1be0cc0f.html")
            ExtraStore.putString("sdk_list_agreement", "https://h5.vendor.example/protocol-config/znhjzs/422d7ea39afe448898c771c2d5652ef5.html")
            ExtraStore.putString("detailed_list_agreement", "https://h5.vendor.example/protocol-config/znhjzs/30e43258fc7541edb9b37721a28d9364.html")
        } else {
            // Any exception is caught and ignored, so a failed request writes no agreement keys.
            CoroutineScope(Dispatchers.IO).launch {
                try {
                    val service = ApiClient(2).getService()
                    val response = service.fetchAgreements()
                    // Only code 200 with non-null data is used. Each non-null item maps by
                    // protocolType, for example type 7 to "sdk_list_agreement", and types other
                    // than 1, 2, 7 and 8 are skipped.
                    if (response.code == 200 && response.data != null) {
                        val data = response.data
                        for (item in data) {
                            if (item != null) {
                                when (item.protocolType) {
                                    1 -> ExtraStore.putString("privacy_agreement", item.protocolUrl)
                                    2 -> ExtraStore.putString("user_agreement", item.protocolUrl)
                                    7 -> ExtraStore.putString("sdk_list_agreement", item.protocolUrl)
                                    8 -> ExtraStore.putString("detailed_list_agreement", item.protocolUrl)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            }
        }

    }

    /**
     * 检查隐私政策是否已同意
     */
    fun checkPrivacyAgreement() {
        // 检查是否已经同意过隐私政策
        if (AgreementPrefs.isAgreed()) {
            // 已经同意过，直接进行应用初始化
            startSplash()
        } else {
            // Shown only when no consent has been saved. The choice from the dialog decides
            // whether start-up continues or the screen closes.
            PrivacyAgreementDialog.show(
                this,
                object : PrivacyAgreementDialog.AgreementListener {
                    override fun onAgree() {
                        // 用户同意隐私政策
                        AgreementPrefs.setAgreed(true)
                        // 初始化应用
                        val appBootstrap = AppBootstrap.instance()
                        // Bootstrap init is called here only on the agree path, before the splash
                        // flow begins. When consent was already saved, this class goes to
                        // startSplash without calling it.
                        appBootstrap.init()
                        // 开始闪屏流程
                        startSplash()
                    }

                    // Declining closes the splash without saving consent, so the dialog is shown
                    // again on the next launch.
                    override fun onDisagree() {
                        // 用户拒绝隐私政策，退出应用
                        finish()
                    }
                })
        }
    }

}
