/*
 * Shows scanned media as a grid of videos, photos or both, picked by the "file_type" extra, with
 * items whose paths appear in the "selectList" extra already selected. The user can toggle single
 * items or all of them. initView wires the buttons and calls loadData, which fills dataList on an
 * io thread. When that finishes, the main thread hides the scanning panel and calls
 * initRecyclerView, the only place the adapter is created. After each change, updateSelectView
 * recomputes the count, the confirm button state and allSelected, and confirming posts the chosen
 * items over EventBus before closing.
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
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.clone.app.media.adapter.MediaAdapter
import org.greenrobot.eventbus.EventBus
import app.text.StatusBarHelper
import app.text.ClickHelper
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.model.ShareBundle
import com.tellerio.admsrg.rtstjkrjgks.fiseflrg.FileScanner
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

class TrashSelectActivity : BaseActivity2() {
    /**
     * Read as 1 for videos plus photos, 2 for photos and 3 for videos, matching the titles set in
     * initView.
     */
    private var fileType:Int ?=null
    private var dataList: MutableList<MediaItem> = mutableListOf()
    private var adapter: MediaAdapter? = null
    /**
     * Written only by updateSelectView; the select-all button reads it to decide which way to flip
     * every item.
     */
    private var allSelected=false
    /**
     * Items passed in by the caller; markSelected matches them to scanned items by path, not by
     * identity.
     */
    private var selectedList:MutableList<MediaItem> = mutableListOf()
    /**
     * Handle to the scan; disposed both on back press and in onDestroy.
     */
    private var disposable: Disposable?=null

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this,findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setLightStatusBar(this,true)
        // A missing extra falls back to 1, so both videos and photos are scanned.
        fileType=intent?.getIntExtra("file_type",1)
        var selectListSerializable = intent?.getSerializableExtra("selectList")
        // The extra must hold a MutableList of MediaItem; if it is absent, this cast fails.
        selectedList = selectListSerializable as MutableList<MediaItem>
        when (fileType) {
            1 -> {
                findViewById<TextView>(R.id.tv_title).text="视频、图片"
            }
            2 -> {
                findViewById<TextView>(R.id.tv_title).text="图片"
            }
            3 -> {
                findViewById<TextView>(R.id.tv_title).text="视频"
            }


        }
        val backButton = findViewById<ImageView>(R.id.im_back)
        ClickHelper.setOnClick(backButton, object : ClickHelper.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })


        val selectButton = findViewById<AppCompatTextView>(R.id.tv_select)
        ClickHelper.setOnClick(selectButton, object : ClickHelper.Callback {
            override fun onClick() {
                // Every item gets the opposite of allSelected: with 3 of 5 selected, allSelected
                // is false, so all 5 become selected; with 5 of 5, all are cleared.
                for (mediaItem in dataList){
                    mediaItem.isSelected=!allSelected
                }
                adapter?.notifyDataSetChanged()
                updateSelectView()
            }
        })


        val saveButton = findViewById<TextView>(R.id.tv_clear)
        ClickHelper.setOnClick(saveButton, object : ClickHelper.Callback {
            override fun onClick() {
                // Keeps the selected items in adapter order.
                val filterList = adapter?.data?.filter { it.isSelected==true}
                val uriList = filterList as MutableList<MediaItem>
                // Photos go in ShareBundle's second argument with code 1, videos in the third with
                // code 2; type 1 posts nothing and just closes.
                when(fileType){
                    2->EventBus.getDefault().post(ShareBundle(1, uriList))
                    3->EventBus.getDefault().post(ShareBundle(2, null, uriList))
                }

                finish()
            }
        })
        loadData()

    }

    override fun onBackPressed() {
        // Disposing first stops a pending completion from hiding views and building the grid on a
        // screen that is closing.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    private fun loadData(){
        // Emits no items, only completion; the scan's result is the side effect on dataList, which
        // the completion step then shows.
        disposable=Flowable.create<TrashSelectActivity>(
            FlowableOnSubscribe<TrashSelectActivity> { emitter ->
                when(fileType){
                    1->{
                        val videoList = FileScanner.getInstance(this).videos
                        val photoList = FileScanner.getInstance(this).photos
                        dataList.addAll(videoList)
                        dataList.addAll(photoList)
                        // Marks dataList's items in place; the returned list is not used.
                        markSelected(dataList, selectedList)

                    }
                    2->{
                        val photoList = FileScanner.getInstance(this).photos

                        dataList.addAll(photoList)

                        markSelected(dataList, selectedList)
                    }
                    3->{
                        val videoList = FileScanner.getInstance(this).videos
                        dataList.addAll(videoList)
                        markSelected(dataList, selectedList)
                    }
                }

                emitter.onComplete()
            }, BackpressureStrategy.ERROR
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { findViewById<RelativeLayout>(R.id.rl_scaning).visibility=View.GONE
                findViewById<LinearLayout>(R.id.ll_content).visibility=View.VISIBLE

                initRecyclerView()}
            .subscribe()
    }

    private fun initRecyclerView(){
        adapter = MediaAdapter(this)
        // Three columns, scrolling vertically.
        val layoutManager = GridLayoutManager(this, 3)
        layoutManager.orientation = GridLayoutManager.VERTICAL
        findViewById<RecyclerView>(R.id.recycler_view).layoutManager=layoutManager
        findViewById<RecyclerView>(R.id.recycler_view).adapter=adapter
        adapter?.setEmptyView(R.layout.item_media)
        adapter?.setList(dataList)
        // Flips one item, redraws only its cell, then recounts.
        adapter?.setOnItemClickListener ({itemAdapter,view,position->
            val mediaItem=itemAdapter.data.get(position) as MediaItem
            mediaItem.isSelected=! mediaItem.isSelected
            itemAdapter.notifyItemChanged(position)
            updateSelectView()
        })
        // Makes the counter and buttons reflect items pre-marked by markSelected.
        updateSelectView()
    }


    private fun updateSelectView(){
        // Counts 0 while the adapter does not exist yet.
        val count = adapter?.data?.count { item -> item.isSelected } ?: 0
        if (count > 0) {
            findViewById<TextView>(R.id.tv_select_count).text = count.toString()+"个"
            findViewById<TextView>(R.id.tv_clear).isEnabled=true
            findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common)
            // Compared against dataList's size: 5 selected of 5 switches the label to "取消全选" and
            // sets allSelected.
            if(count==dataList.size){
                findViewById<AppCompatTextView>(R.id.tv_select).text="取消全选"
                allSelected=true
            }else{
                findViewById<AppCompatTextView>(R.id.tv_select).text="全选"
                allSelected=false
            }
        } else {
            // With nothing selected, the confirm button is disabled and gets the disabled
            // background.
            findViewById<TextView>(R.id.tv_select_count).text = "0个"
            findViewById<TextView>(R.id.tv_clear).isEnabled=false
            findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common_disable)
            findViewById<AppCompatTextView>(R.id.tv_select).text="全选"
            allSelected=false
        }
    }

    /**
     * 把扫描到的列表数据根据传入的目标列表对象选中
     */
    private fun markSelected(mList: MutableList<MediaItem>, selectList: MutableList<MediaItem>): MutableList<MediaItem>? {
        // Keyed by path; if two passed items share a path, the later one wins, which does not
        // change the result.
        val selectSet: MutableMap<String, MediaItem?> = HashMap()
        for (item in selectList) {
            selectSet[item.path] = item
        }

        for (item in mList!!) {
            // A scanned item whose path was passed in becomes selected; unmatched items keep
            // whatever isSelected value they already had.
            if (selectSet[item.path] != null) {
                item.isSelected = true
            }
        }
        return mList
    }

    override fun onPreInit() {

    }

    /**
     * Layout inflated for this screen.
     */
    override fun getLayoutId(): Int {
        return R.layout.activity_mobile_trash_select
    }
}
