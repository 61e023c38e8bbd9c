/*
 * Shows a selectable list of scanned documents, starting from a selection handed in through the
 * intent. When confirmed, it posts the chosen items through EventBus and closes. initView wires
 * the buttons, reads the incoming selection and calls loadData. loadData scans on an io thread
 * and, once on the main thread, swaps the scanning view for the list and builds the adapter.
 * Selection state lives in selectedItems and allSelected, and updateSelectionUi recomputes the
 * count label, the clear button and the select-all label after every change.
 */
package com.welnefen.ui

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.text.StatusBarHelper
import app.text.ClickHelper
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.tellerio.admsrg.rtstjkrjgks.daoisrog.DocumentAdapter
import app.media.report.stats.model.ShareBundle
import com.tellerio.admsrg.rtstjkrjgks.fiseflrg.FileScanner
import app.media.report.stats.bean.DocumentItem
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

class TrashSelectActivity2 : BaseActivity2() {

    /**
     * Stays null until the first scan completes, so the select-all click only reaches the adapter
     * through a safe call.
     */
    private var documentAdapter: DocumentAdapter? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_document_select
    }

    var disposable: Disposable? = null

    /**
     * Assigned on the io thread inside the scan and read on the main thread only after completion;
     * until then it is empty.
     */
    private var documents: List<DocumentItem> = ArrayList()

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A result for request code 999 starts a fresh scan, which also rebuilds the adapter.
        if (requestCode == 999) {
            loadData()
        }
    }

    /**
     * Mirrors whether the selected count equals the document count, and decides which way the
     * select-all button toggles.
     */
    private var allSelected = false


    override fun onBackPressed() {
        if (disposable != null) {
            disposable!!.dispose()
        }
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }


    /**
     * Replaced wholesale in initView and by select-all, so every change is pushed to the adapter
     * again with setSelectList.
     */
    private var selectedItems: MutableList<DocumentItem> = ArrayList()

    private fun setupRecyclerView() {
        documentAdapter = DocumentAdapter(this)
        findViewById<RecyclerView>(R.id.recycler_view).setLayoutManager(LinearLayoutManager(this))
        findViewById<RecyclerView>(R.id.recycler_view).setAdapter(documentAdapter)

        documentAdapter!!.setEmptyView(R.layout.layout_document_empty)

        documentAdapter!!.setList(documents)
        documentAdapter?.setSelectList(selectedItems)
        documentAdapter!!.setOnItemClickListener { adapter, _, position ->
            val item = adapter.data[position] as DocumentItem
            // Toggling relies on DocumentItem equality, so items passed in through the intent match
            // scanned items only if they compare equal.
            if (selectedItems.contains(item)) {
                selectedItems.remove(item)
            } else {
                selectedItems.add(item)
            }
            documentAdapter?.setSelectList(selectedItems)
            updateSelectionUi()
        }
        // Runs once after the list exists, so an incoming selection is reflected at once: 3
        // preselected out of 3 scanned shows "3个" and the "取消全选" label.
        updateSelectionUi()
    }

    private fun updateSelectionUi() {
        val selectedCnt = selectedItems.size
        if (selectedCnt <= 0) {
            findViewById<TextView>(R.id.tv_select_count).setText("0个")
            findViewById<TextView>(R.id.tv_clear).setEnabled(false)
            findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common_disable)
            findViewById<AppCompatTextView>(R.id.tv_select).setText("全选")
            this.allSelected = false
            return
        }
        findViewById<TextView>(R.id.tv_select_count).setText(selectedCnt.toString() + "个")
        findViewById<TextView>(R.id.tv_clear).setEnabled(true)
        findViewById<TextView>(R.id.tv_clear).setBackgroundResource(R.drawable.bg_ellipse_common)
        // Only counts are compared. With 5 of 5 selected, allSelected becomes true; with 4 of 5,
        // it stays false.
        if (selectedCnt == documents.size) {
            this.findViewById<AppCompatTextView>(R.id.tv_select).setText("取消全选")
            this.allSelected = true
        } else {
            findViewById<AppCompatTextView>(R.id.tv_select).setText("全选")
            this.allSelected = false
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).setText("文档")
        // The caller must supply "selectList" as a mutable list. The cast happens before the scan,
        // so later item toggles edit this same list.
        selectedItems = intent?.getSerializableExtra("selectList") as MutableList<DocumentItem>
        ClickHelper.setOnClick(findViewById<ImageView>(R.id.iv_back), object : ClickHelper.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_select), object : ClickHelper.Callback {
            override fun onClick() {
                // Deselecting gives a new empty list. Selecting all copies documents, so later
                // toggles never modify the scanned list itself.
                if (allSelected!!) {
                    selectedItems = ArrayList()
                    allSelected = false
                } else {
                    selectedItems = ArrayList(documents)
                    allSelected = true
                }
                documentAdapter?.setSelectList(selectedItems)
                updateSelectionUi()
            }
        })
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_clear), object : ClickHelper.Callback {
            override fun onClick() {
                // Code 3 with the current selection is posted. The button is only enabled when at
                // least one item is selected.
                EventBus.getDefault().post(ShareBundle(3, documentsList = selectedItems))
                finish()
            }
        })
        loadData()
    }

    // Loads the documents off the main thread, then shows the list.
    private fun loadData() {
        // The handle is kept so leaving the screen can dispose the scan before completion touches
        // the views. A reload through request code 999 disposes the scan still running first.
        disposable?.dispose()
        // The Flowable emits no items and only signals completion. Its job is to run the scan on
        // Schedulers.io() and hop back to the main thread.
        disposable = Flowable.create<Any>(
                { emitter ->
                    documents = FileScanner.getInstance(this@TrashSelectActivity2).documents(0)
                    emitter.onComplete()
                }, BackpressureStrategy.ERROR).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnComplete {
                    // Views are touched here only because observeOn moved completion to the main
                    // thread.
                    findViewById<RelativeLayout>(R.id.rl_scaning).setVisibility(View.GONE)
                    findViewById<LinearLayout>(R.id.ll_content).setVisibility(View.VISIBLE)
                    setupRecyclerView()
                }.subscribe()
    }

    /**
     * Left empty; all setup happens in initView.
     */
    override fun initData() {}
}
