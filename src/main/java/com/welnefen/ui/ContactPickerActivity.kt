/*
 * Lets the user tick contacts from the phone's scanned contact list and hands the ticked ones back
 * over EventBus. initView reads the earlier selection from the intent, wires the back, select-all
 * and confirm buttons, then starts loadData. loadData scans contacts on an IO thread, marks the
 * earlier selection and, on completion, builds the list through showContent. updateSelectCount is
 * the one place that derives allSelected, the count label and the confirm button's state from
 * contacts, so every change to a mark is followed by a call to it.
 */
package com.welnefen.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.media.report.stats.model.ContactItem
import app.media.report.stats.model.ShareBundle
import app.text.StatusBarHelper
import app.text.ClickHelper
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.tellerio.admsrg.rtstjkrjgks.fiseflrg.FileScanner
import com.welmeno.replacement.assistant.R
import com.welnefen.app.ui.adapter.ContactAdapter
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * Picks contacts to send, with the music picker's rules: the passed selection ("selectList") is
 * marked by name and number, select-all toggles, confirm posts ShareBundle type 6 and closes.
 */
class ContactPickerActivity : BaseActivity2() {

    /**
     * Stays empty until the scan completes, so select-all and confirm act on nothing before then.
     */
    private var contacts: MutableList<ContactItem> = mutableListOf()
    private var selectedList: List<ContactItem> = listOf()
    private var adapter: ContactAdapter? = null
    /**
     * Set only by updateSelectCount; true only when at least one contact exists and every one is
     * ticked.
     */
    private var allSelected = false
    private var disposable: Disposable? = null

    override fun getLayoutId(): Int = R.layout.activity_music_select

    @Suppress("UNCHECKED_CAST")
    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setupTopBar(this, findViewById<RelativeLayout>(R.id.rl_waste))
        StatusBarHelper.setLightStatusBar(this, true)
        findViewById<TextView>(R.id.tv_title).text = "联系人"
        // A missing extra, or one that is not a List, gives an empty selection; the cast does not
        // check element types.
        selectedList = intent?.getSerializableExtra("selectList") as? List<ContactItem> ?: listOf()

        ClickHelper.setOnClick(findViewById<ImageView>(R.id.im_back), object : ClickHelper.Callback {
            override fun onClick() {
                onBackPressed()
            }
        })
        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_select), object : ClickHelper.Callback {
            override fun onClick() {
                // Sets every mark to the opposite of the current all-selected state: with 3 of 3
                // ticked all become unticked, with 2 of 3 ticked all become ticked.
                for (contact in contacts) {
                    contact.isSelect = !allSelected
                }
                adapter?.notifyDataSetChanged()
                updateSelectCount()
            }
        })
        ClickHelper.setOnClick(findViewById<TextView>(R.id.tv_clear), object : ClickHelper.Callback {
            override fun onClick() {
                val selected = contacts.filter { it.isSelect }
                // Only ticked contacts are sent, as ShareBundle type 6; updateSelectCount disables
                // this button while the count is 0.
                EventBus.getDefault().post(ShareBundle(6, contactList = selected))
                finish()
            }
        })
        loadData()
    }

    private fun loadData() {
        // Emits no items, only completion, so the backpressure strategy never comes into play; the
        // list is assigned before onComplete, so showContent sees it.
        disposable = Flowable.create<Any>({
            val list = FileScanner.getInstance(this@ContactPickerActivity).contacts
            markSelected(list, selectedList)
            contacts = list
            it.onComplete()
        }, BackpressureStrategy.ERROR)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete { showContent() }
            .subscribe()
    }

    override fun onBackPressed() {
        // Stops a scan that is still running before the screen closes; onDestroy disposes again,
        // which has no further effect on a disposed subscription.
        disposable?.dispose()
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        disposable?.dispose()
    }

    private fun showContent() {
        findViewById<RelativeLayout>(R.id.rl_scaning).visibility = View.GONE
        findViewById<LinearLayout>(R.id.ll_content).visibility = View.VISIBLE
        adapter = ContactAdapter(this)
        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        adapter!!.setEmptyView(R.layout.layout_music_empty)
        adapter!!.setNewData(contacts)
        // Flips the tapped row's mark and redraws only that row, then recounts to update the label
        // and the buttons.
        adapter!!.setOnItemClickListener { adapter, _, position ->
            val contact = adapter.data[position] as ContactItem
            contact.isSelect = !contact.isSelect
            adapter.notifyItemChanged(position)
            updateSelectCount()
        }
        updateSelectCount()
    }

    private fun updateSelectCount() {
        val count = contacts.count { it.isSelect }
        val clear = findViewById<TextView>(R.id.tv_clear)
        findViewById<TextView>(R.id.tv_select_count).text = "${count}个"
        clear.isEnabled = count > 0
        clear.setBackgroundResource(if (count > 0) R.drawable.bg_ellipse_common else R.drawable.bg_ellipse_common_disable)
        // The count > 0 check keeps an empty list from reading as all selected, so its button
        // keeps the select-all label.
        allSelected = count > 0 && count == contacts.size
        findViewById<AppCompatTextView>(R.id.tv_select).text = if (allSelected) "取消全选" else "全选"
    }

    /** Marks the contacts whose name and number match an entry of [selectList]; never clears a mark. */
    private fun markSelected(list: List<ContactItem>, selectList: List<ContactItem>) {
        // The key is the pair of name and phone; duplicates in the selection collapse in the set,
        // and every scanned contact with a matching pair is marked.
        val keys = selectList.map { it.name to it.phone }.toSet()
        for (contact in list) {
            if (keys.contains(contact.name to contact.phone)) contact.isSelect = true
        }
    }
}
