/*
 * Lets the user pick audio items from a scanned list and posts the chosen ones through EventBus
 * before closing. initView reads earlier choices from the intent, wires the back, select-all and
 * confirm buttons, then calls loadData. loadData fetches the list on an io thread and marks items
 * whose path matches an earlier choice; on completion, showContent builds the RecyclerView on the
 * main thread. updateSelectCount keeps the count label, confirm button and select-all toggle in
 * step with the items' selected flags.
 */
package com.welnefen.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welnefen.app.ui.adapter.MusicAdapter
import app.media.report.stats.bean.MusicItem
import com.tellerio.admsrg.rtstjkrjgks.fiseflrg.FileScanner
import app.media.report.stats.model.ShareBundle
import app.text.StatusBarHelper
import app.text.ClickHelper
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class WasteSelectActivity : BaseActivity2() {

    /**
     * Holds the loaded list shown by the adapter; selection lives in each item's selected flag,
     * not in a separate set.
     */
    private var musics: MutableList<MusicItem> = mutableListOf()
    /**
     * Items passed in under "selectList", used only to pre-mark matching paths once loading
     * finishes.
     */
    private var selectedList: MutableList<MusicItem> = mutableListOf()

    private var adapter: MusicAdapter? = null

    /**
     * Set only by updateSelectCount; true when every loaded item is selected, so the next toggle
     * tap clears them all.
     */
    private var allSelected = false
    /**
     * Background load subscription, disposed on back press and in onDestroy so its completion no
     * longer reaches this screen's views.
     */
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_music_select
    }

    override fun initData() {}

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setLightStatusBar(this, true)
        // Must be read before loadData starts, since markSelected compares against this list.
        selectedList = getIntent()?.getSerializableExtra("selectList") as MutableList<MusicItem>

        val imBack: ImageView = findViewById<ImageView>(R.id.im_back)
        ClickHelper.setOnClick(imBack, object : ClickHelper.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })

        val tvSelect = findViewById<AppCompatTextView>(R.id.tv_select)
        ClickHelper.setOnClick(tvSelect, object : ClickHelper.Callback {
            override fun onClick() {
                // Sets every item to the opposite of allSelected; with 3 of 5 selected allSelected
                // is false, so all 5 become selected.
                for (music in musics) {
                    music.selected = !allSelected
                }
                adapter?.notifyDataSetChanged()
                updateSelectCount()
            }
        })

        val tvClear = findViewById<TextView>(R.id.tv_clear)
        ClickHelper.setOnClick(tvClear, object : ClickHelper.Callback {
            override fun onClick() { // Collect selected items and finish
                // Only reachable with at least one selection, because updateSelectCount disables
                // this button when the count is 0; posts event code 5 with those items.
                val selected = adapter?.data?.filter { it.selected } as MutableList<MusicItem>
                EventBus.getDefault().post(ShareBundle(5, audioList = selected))
                finish()
            }
        })

        // Load musics on background
        loadData()
    }

    private fun loadData() {
        // Emits no items; onComplete is the only signal, and it drives showContent on the main
        // thread.
        disposable = Flowable.create<Any>({
            val list = FileScanner.getInstance(this@WasteSelectActivity).musics
            musics = list
            // Matches by path, so freshly scanned objects still appear chosen if they were picked
            // before.
            markSelected(list, selectedList)
            musics = list
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { showContent() }
            .subscribe()
    }

    override fun onBackPressed() {
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    private fun showContent() {
        findViewById<RelativeLayout>(R.id.rl_scaning).setVisibility(View.GONE)
        findViewById<LinearLayout>(R.id.ll_content).setVisibility(View.VISIBLE)
        initRecyclerView()
    }

    /**
     * Runs only after loading completes, so the adapter stays null until then and count-based
     * logic sees 0.
     */
    private fun initRecyclerView() {
        adapter = MusicAdapter(this@WasteSelectActivity)
        val gridLayoutManager = GridLayoutManager(this@WasteSelectActivity, 1)
        gridLayoutManager.orientation = LinearLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager = gridLayoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter
        adapter!!.setEmptyView(R.layout.layout_music_empty)
        adapter!!.setNewData(musics)
        // Toggles one row, redraws just that position, then recomputes the totals.
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val music = adapter.data[position] as MusicItem
            music.selected = !music.selected
            adapter.notifyItemChanged(position)
            updateSelectCount()
        }
        updateSelectCount()
    }

    private fun updateSelectCount() {
        // Counts from the adapter's data, falling back to 0 while no adapter exists.
        val count = adapter?.data?.filter { it.selected }?.size ?: 0
        if (count > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = "${count}个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = true
            findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common)
            // With 5 of 5 selected the toggle offers deselect-all and allSelected becomes true; an
            // empty list never gets here because count is 0.
            if (count == musics.size) {
                findViewById<AppCompatTextView>(R.id.tv_select).text = "取消全选"
                allSelected = true
            } else {
                findViewById<AppCompatTextView>(R.id.tv_select).text = "全选"
                allSelected = false
            }
        } else {
            findViewById<TextView>(R.id.tv_select_count).text = "0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled = false
            findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common_disable)
            findViewById<AppCompatTextView>(R.id.tv_select).text = "全选"
            allSelected = false
        }
    }

    /**
     * Looks up each path in a map built from selectList; it only sets flags to true, never clears
     * them, and returns the same list it was given.
     */
    fun markSelected(mList: List<MusicItem>, selectList: List<MusicItem>): List<MusicItem> {
        val map = selectList.associateBy { it.path }
        for (music in mList) {
            if (map[music.path] != null) music.selected = true
        }
        return mList
    }
}
