/*
 * Shows a three-column grid of schedule categories and returns the one the user picks to the
 * calling screen. The static `start` stores the incoming selection in companion fields and then
 * launches the screen. Taps and long presses on grid items are routed to companion handlers, which
 * update those same fields and the adapter. Position 0 opens an input dialog that adds a custom
 * category. Positions above 5 open an edit dialog on long press. The confirm button sends the
 * companion selection back through `setResult`.
 */
package com.app.schedule.repeat

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.app.schedule.repeat.adapter.CategoryAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.welmeno.replacement.assistant.R
import app.text.StatusBarHelper
import app.text.ClickHelper
import org.greenrobot.eventbus.EventBus
import java.util.Timer
import app.alarm.data.schedule.util.CategoryRepository
import app.ui.datetime.CustomCategoryDialog
import app.ui.datetime.CategoryInputDialog
import app.alarm.data.schedule.model.Category
class CategorySelectActivity : BaseActivity2() {


    /** 数据 */
    private val adapter = CategoryAdapter()
    /**
     * Backing list handed to the adapter: positions 0–5 are the six fixed entries, and
     * repository-loaded custom entries follow from position 6.
     */
    private val categories = mutableListOf<Category>()

    /** 分类选择器 */
    private var inputDialog: CategoryInputDialog? = null
    private var pickerDialog: CustomCategoryDialog? = null

    companion object {
        /** 当前选中的分类索引，每次进入页面时刷新 */
        var selectedIndex = -1
        var selectedCategoryName: String = ""

        /**
         * Writes the selection before `startActivityForResult`, so `initView` can read
         * `selectedIndex` when it highlights the grid.
         */
        fun start(activity: Activity, requestCode: Int, index: Int, category: String) {
            selectedIndex = index
            selectedCategoryName = category
            activity.startActivityForResult(
                Intent(activity, CategorySelectActivity::class.java),
                requestCode
            )
        }

        /**
         * 自定义分类长按弹窗逻辑
         */
        private fun handleCustomItemClick(
            activity: CategorySelectActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int
        ): Boolean {
            // Only entries after the six fixed ones can be edited; a long press on positions 0–5
            // does nothing and still returns false.
            if (position > 5) {
                //选择编辑的日程分类
                activity.pickerDialog = CustomCategoryDialog(activity, activity.adapter.data.get(position))
                activity.pickerDialog?.setListener(object : CustomCategoryDialog.Listener {
                    override fun onConfirm(data: Category) {
                        CategoryRepository.updateCategory(data)
                        // Rebuilds the list in the same order as `initData`, then reloads custom
                        // entries from the repository so the edited one appears as updated.
                        activity.categories.clear()
                        activity.categories.add(
                            Category(0, R.mipmap.schedule_category_custom, "自定义")
                        )
                        activity.categories.add(
                            Category(1, R.mipmap.schedule_category_life, "生活")
                        )
                        activity.categories.add(
                            Category(2, R.mipmap.schedule_category_birthday, "生日")
                        )
                        activity.categories.add(
                            Category(3, R.mipmap.schedule_category_work, "工作")
                        )
                        activity.categories.add(
                            Category(4, R.mipmap.schedule_category_study, "学习")
                        )
                        activity.categories.add(
                            Category(5, R.mipmap.schedule_category_fun, "娱乐")
                        )
                        activity.categories.addAll(CategoryRepository.loadCategories())
                        // The edited item becomes the selection; its name is read from the adapter
                        // data before `setNewData` is called.
                        selectedIndex = position
                        selectedCategoryName = activity.adapter.data.get(position).name
                        activity.adapter.setSelectedIndex(selectedIndex)
                        activity.adapter.setNewData(activity.categories)
                        // Sends the edited Category to EventBus subscribers.
                        EventBus.getDefault().post(data)
                    }
                })
                activity.pickerDialog?.show()
            }
            return false
        }

        /**
         * 处理点击逻辑
         */
        private fun handleItemSelect(
            activity: CategorySelectActivity, adapter: BaseQuickAdapter<*, *>, view: View, position: Int
        ) {
            // Position 0 is the add tile, not a selectable category.
            if (position == 0) {
                // The check runs before adding. With 20 entries (6 fixed + 14 custom), an add is
                // still allowed and gives 21 entries. With 21 entries, the toast is shown instead.
                if (activity.categories.size > 20) {
                    Toast.makeText(activity, "自定义已达上限", Toast.LENGTH_SHORT).show()
                    return
                }
                //自定义分类处理
                activity.inputDialog = CategoryInputDialog(activity)
                activity.inputDialog?.setOnConfirmListener(object : CategoryInputDialog.OnConfirmListener {
                    override fun onConfirm(data: String) {
                        //自定义-添加
                        val item =
                            Category(activity.categories.size, R.mipmap.schedule_category_custom, data)
                        // Persisted before it is shown, so the next `loadCategories` in `initData`
                        // or in an edit confirm includes it.
                        CategoryRepository.upsertCategory(item)
                        activity.categories.add(item)
                        activity.adapter.setNewData(activity.categories)
                    }

                })
                activity.inputDialog?.show()
                // Redraws only tile 0; `selectedIndex` is left unchanged.
                activity.adapter.notifyItemChanged(0)//这里不计入选中 只是算添加
            } else {
                // Any other position becomes the selection, and the whole grid is refreshed to
                // move the highlight.
                selectedIndex = position
                selectedCategoryName = activity.adapter.data.get(position).name
                activity.adapter.setSelectedIndex(selectedIndex)
                activity.adapter.notifyDataSetChanged()
            }
        }

        /**
         * 事件
         */
        fun onCancelClick(activity: CategorySelectActivity, view: View) {
            activity.finish()
        }
    }

    private var timer: Timer? = null
    override fun onPause() {
        super.onPause()
        timer?.cancel()
        timer = null
    }

    override fun onResume() {
        super.onResume()
        ensureTimer()
    }

    /**
     * Fills the list with the six fixed entries first, so that custom entries always start at
     * position 6, which the long-press check relies on.
     */
    override fun initData() {
        categories.add(Category(0, R.mipmap.schedule_category_custom, "自定义"))
        categories.add(Category(1, R.mipmap.schedule_category_life, "生活"))
        categories.add(Category(2, R.mipmap.schedule_category_birthday, "生日"))
        categories.add(Category(3, R.mipmap.schedule_category_work, "工作"))
        categories.add(Category(4, R.mipmap.schedule_category_study, "学习"))
        categories.add(Category(5, R.mipmap.schedule_category_fun, "娱乐"))
        categories.addAll(CategoryRepository.loadCategories())
        adapter.setNewData(categories)
    }

    private fun ensureTimer() {
        if (timer == null) {
            timer = Timer()
        }
    }

    @SuppressLint("UseCompatLoadingForDrawables", "SetTextI18n")
    override fun initView(savedInstanceState: Bundle?) {
        val root = findViewById<RelativeLayout>(R.id.rl_category_top)
        StatusBarHelper.setupTopBar(this, root)
        StatusBarHelper.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener { onCancelClick(this, it) }
        // Returns the selection in the companion fields with RESULT_OK. Leaving through the cancel
        // button finishes without setting a result.
        ClickHelper.setOnClick(findViewById(R.id.tv_right_title), object : ClickHelper.Callback {
            override fun onClick() {
                val un = Intent()
                // `categoryId` carries the grid position held in `selectedIndex`, which stays -1
                // if nothing was chosen.
                un.putExtra("categoryId", selectedIndex)
                un.putExtra("categoryString", selectedCategoryName)
                setResult(RESULT_OK, un)
                finish()
            }
        })
        ///////////////////////////////////////////////////////// 网格样式
        findViewById<RecyclerView>(R.id.category_setting_recycler).layoutManager =
            GridLayoutManager(this, 3)
        findViewById<RecyclerView>(R.id.category_setting_recycler).adapter = adapter
        // Highlights the position passed to `start`, before any taps.
        adapter.setSelectedIndex(selectedIndex)
        //点击选中 以及自定义添加
        adapter.setOnItemClickListener { adapter, view, position ->
            handleItemSelect(this, adapter, view, position)
        }
        //自定义修改
        adapter.setOnItemLongClickListener { adapter, view, position ->
            handleCustomItemClick(this, adapter, view, position)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_category_select
    }
}
