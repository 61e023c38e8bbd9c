/*
 * Lets the user pick installed non-system apps from a four-column grid and hands the chosen ones
 * back over EventBus. initData reads a preselection from the intent and wires the back, select-all
 * and clear buttons. loadData then hops through an empty io-to-main Flowable so that showResult
 * swaps the scanning view for the list and calls scanInstalledApps, which onResume also calls.
 * Each scan rebuilds appList, re-marks preselected packages by name and refreshes the adapter,
 * after which updateSelectUi recomputes the counter, button state and select-all label.
 */
package com.welnefen.ui

import android.content.pm.ApplicationInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.cleaner.app.module.adapter.AppListAdapter
import app.media.report.stats.model.AppInfo
import app.media.report.stats.model.ShareBundle
import app.text.ClickHelper
import app.text.StatusBarHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class WasteCleanActivity : BaseActivity2() {

    /**
     * Apps found by the latest scan; updateSelectUi compares the selected count against its size
     * to decide the select-all state.
     */
    private val appList = ArrayList<AppInfo>()
    private var adapter: AppListAdapter? = null
    /**
     * Whether every scanned app is selected; written only by updateSelectUi and read by the
     * select-all click to choose which way to flip all items.
     */
    private var allSelected: Boolean = false
    /**
     * Preselection passed in by the caller, matched against each scan by package name.
     */
    private var selectedList: List<AppInfo> = ArrayList()

    override fun onResume() {
        super.onResume()
        scanInstalledApps()
    }

    override fun initView() {
        adapter = AppListAdapter(this).also { adapter ->
            findViewById<RecyclerView>(R.id.recycle).layoutManager = GridLayoutManager(this, 4)
            findViewById<RecyclerView>(R.id.recycle).adapter = adapter

            adapter.setOnItemClickListener { baseQuickAdapter, view, i ->
                val item = baseQuickAdapter.data[i] as AppInfo
                // Toggling one item only redraws that cell, so the counter and buttons are
                // refreshed separately through updateSelectUi.
                item.isSelect = !item.isSelect
                baseQuickAdapter.notifyItemChanged(i)

                updateSelectUi()
            }
        }
    }

    private fun loadData() {
        // The source completes without emitting anything, so its only effect is that showResult
        // runs on the main thread after a hop through the io scheduler.
        Flowable.create(FlowableOnSubscribe<Int> { e ->
            e.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete {
                showResult()
            }
            .subscribe()
    }

    private fun updateSelectUi() {
        // Null when the adapter does not exist yet, which falls into the empty branch. Example:
        // with 10 scanned apps, 3 selected shows the select-all label and clears allSelected,
        // while 10 selected shows the cancel-all label and sets it.
        val selectCount = adapter?.data?.count { it.isSelect }
        if (selectCount != null && selectCount > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "${selectCount}个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            // enabled background
            findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common)
            if (selectCount == appList.size) {
                findViewById<AppCompatTextView>(R.id.tv_select).text = "取消全选"
                allSelected = true
            } else {
                findViewById<AppCompatTextView>(R.id.tv_select).text = "全选"
                allSelected = false
            }
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            // disabled background
            findViewById<TextView>(R.id.tv_clear)
                .setBackgroundResource(R.drawable.bg_ellipse_common_disable)
            findViewById<AppCompatTextView>(R.id.tv_select).text = "全选"
            allSelected = false
        }
    }


    fun scanInstalledApps() {

        // Cleared first because this runs from both onResume and showResult; without it each pass
        // would append duplicates.
        if (appList.size > 0) {
            appList.clear()
        }

        for (pi in packageManager.getInstalledPackages(0)) {
            if (pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0)
                continue

            val appName = pi.applicationInfo.loadLabel(packageManager).toString()
            val pkgName = pi.applicationInfo.packageName
            val icon = pi.applicationInfo.loadIcon(packageManager)

            // 过滤掉以下应用
            val isHideApp = (pkgName == "com.welmeno.replacement.assistant"
                    || pkgName == "com.cmic.mmnes" ||
                    pi.applicationInfo.flags and ApplicationInfo.FLAG_SYSTEM != 0
                    || pkgName.equals("com.zj.transmit.panda"))
            // Listed package names are excluded, as are apps with no icon or an empty label, so
            // only displayable entries reach the grid.
            if (isHideApp) {
                continue
            }
            if (null == icon || appName == null || appName.isEmpty()) {
                continue
            }

            appList.add(AppInfo(appName, pkgName, icon))
        }
        adapter?.apply {
            // Preselected packages are flagged before the list is handed over, so earlier choices
            // survive each rescan.
            this.setList(markSelected(appList, selectedList))
        }
        updateSelectUi()
    }

    // layout resource of this screen
    override fun getLayoutId(): Int = R.layout.activity_app_select

    override fun initData(savedInstanceState: Bundle?) {
        val rl_scaning = findViewById<RelativeLayout>(R.id.rl_waste)
        StatusBarHelper.setupTopBar(this, rl_scaning)
        StatusBarHelper.setLightStatusBar(this, true)

        // The screen depends on the caller putting a serializable list under this key; the
        // non-null cast fails if it is absent.
        selectedList = intent?.getSerializableExtra("selectList") as MutableList<AppInfo>
        // 头部返回按钮点击后 关闭 界面
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.im_finish), object : ClickHelper.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })

        // 初始化扫描 界面
        loadData()
        // 全选 / 取消全选 + 清理 事件
        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_select), object : ClickHelper.Callback {
            override fun onClick() {
                // Each item gets the opposite of the current all-selected state, so a full
                // selection is cleared and a partial one becomes full.
                appList.forEach { item ->
                    item.isSelect = !allSelected
                }
                adapter?.notifyDataSetChanged()

                updateSelectUi()
            }
        })

        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_clear), object : ClickHelper.Callback {
            override fun onClick() {
                // 清理选中应用 - EventBus 数据
                val filter = adapter?.data?.filter {
                    it.isSelect
                } as MutableList<AppInfo>
                EventBus.getDefault().post(ShareBundle(4, appList = filter))
                finish()
            }
        })
    }

    /**
     * Returns the same mList with an item flagged when its package name appears in selectList; it
     * only sets flags and never clears them. Example: selectList holding a and b with mList
     * holding a and c flags a and leaves c unchanged. Items in mList need a non-null packageName,
     * while null names in selectList map to the empty key.
     */
    fun markSelected(mList: List<AppInfo>, selectList: List<AppInfo>): List<AppInfo> {
        val map = HashMap<String, AppInfo>()
        selectList.forEach { item ->
            map[item.packageName ?: ""] = item
        }

        mList.forEach {
            val packageName = it.packageName!!
            val appInfo = map[packageName]
            if (appInfo != null) {
                it.isSelect = true
            }
        }
        return mList
    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    private fun showResult() {

        // Swaps the scanning panel for the list panel, then fills the list.
        findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
        findViewById<LinearLayoutCompat>(R.id.ll_info).visibility = View.VISIBLE
        scanInstalledApps()
    }
}
