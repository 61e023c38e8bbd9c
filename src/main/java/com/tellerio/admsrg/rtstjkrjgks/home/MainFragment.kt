/*
 * Home screen fragment that wires four tappable views to navigation: a storage-gated transfer
 * flow, settings, a scan flow gated on Wi-Fi and location, and a web page. All handlers are
 * attached in initViews through ClickHelper and each launches an activity or page from the hosting
 * activity. A boolean under the key "isFirst1" in ExtraStore is set in initViews and reset in
 * onResume.
 */
package com.tellerio.admsrg.rtstjkrjgks.home

import android.graphics.Paint
import android.widget.TextView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseFragment
import com.app.main.ui.SettingActivity
import com.welnefen.ui.PermissionActivity
import com.welnefen.ui.QrScanActivity
import com.welnefen.ui.TransferSelectActivity
import app.text.ExtraStore
import app.text.ClickHelper
import common.permission.core.PermissionUtils
import app.media.report.stats.data.NetworkUtils
import common.web.ui.page.WebLauncher
import org.jetbrains.anko.internals.AnkoInternals

class MainFragment : BaseFragment() {

    override fun getLayoutId() = R.layout.fragment_main

    override fun initViews() {
        // Marks the flag true on every view setup; onResume clears it.
        ExtraStore.putBoolean("isFirst1", true)
        ClickHelper.setOnClick(requireView().findViewById(R.id.im_fun_old),object :
            ClickHelper.Callback {
            override fun onClick() {
                // Opens the transfer selection once the permissions are granted
                PermissionUtils.requestPermission(requireActivity(),PermissionUtils.storagePermission(),2){
                    // The empty array means the activity starts with no intent extras.
                    AnkoInternals.internalStartActivity(requireActivity(),TransferSelectActivity::class.java,arrayOf())
                }
            }

        })
        ClickHelper.setOnClick(requireView().findViewById(R.id.im_setting),object :
            ClickHelper.Callback {
            override fun onClick() {
                AnkoInternals.internalStartActivity(requireActivity(),
                    SettingActivity::class.java,arrayOf())
            }

        })
        ClickHelper.setOnClick(requireView().findViewById(R.id.im_fun_new),object :
            ClickHelper.Callback {
            override fun onClick() {
                // Both conditions must hold: Wi-Fi connected with location off sends the user to
                // PermissionActivity instead of QrScanActivity.
                if (NetworkUtils.isWifiConnected(requireActivity())&&NetworkUtils.isLocationEnabled(requireActivity())){
                    AnkoInternals.internalStartActivity(requireActivity(), QrScanActivity::class.java,arrayOf())
                }else{
                    AnkoInternals.internalStartActivity(requireActivity(), PermissionActivity::class.java,arrayOf())
                }
            }

        })
        // The same view id is used both as the underlined text and as the click target registered
        // below.
        val textView :TextView = requireView().findViewById(R.id.ll_beian)
        // Assigning flags replaces the paint's whole flag set with only the underline flag.
        textView.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        ClickHelper.setOnClick(requireView().findViewById(R.id.ll_beian),object :ClickHelper.Callback{
            override fun onClick() {
                val url = "https://beian.miit.gov.cn/#/Integrated/recordQuery"
                // Opens the record-query page with a fixed title string and the value 1.
                WebLauncher.openUrl(requireContext(),url,"备案",1)
            }

        })
    }

    override fun initData() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    override fun onResume() {
        super.onResume()
        // The flag is cleared only when it is found true, so it stays false until initViews runs
        // again.
        if (ExtraStore.getBoolean("isFirst1")){ ExtraStore.putBoolean("isFirst1",false)
        }
    }
}
