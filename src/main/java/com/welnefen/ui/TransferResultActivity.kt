/*
 * Shows the outcome of a transfer as a list of TransferProgress entries and a status text and
 * icon. initView reads the entries from the intent, filters them by received count and contact
 * permission, and hands them to TransferResultAdapter. updateStateView then sets the status from
 * the same filtered records. Tapping a type 6 entry without contact permission requests it, then
 * deletes each ContactRecords file and switches the status to full success.
 */
package com.welnefen.ui

import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.welnefen.app.transfer.adapter.TransferResultAdapter
import app.media.report.stats.model.TransferProgress
import app.media.report.stats.helper.ContactRecords
import app.text.ClickHelper
import app.text.StatusBarHelper
import common.permission.core.PermissionUtils
class TransferResultActivity : BaseActivity2() {
    private var adapter: TransferResultAdapter? = null
    /**
     * Comes from the "isHaveContact" extra and selects which filtering branch initView uses.
     */
    private var haveContact = false
    private var allReceived = false

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_result
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Replaced by the filtered list in initView; updateStateView reads it, so it must run after
     * filtering.
     */
    private var records = mutableListOf<TransferProgress>()

    override fun initView(savedInstanceState: Bundle?) {
        StatusBarHelper.setLightStatusBar(this)
        haveContact = intent?.getBooleanExtra("isHaveContact", false) ?: false
        // Assumes the "transmitInfo" extra is a serialized list of TransferProgress.
        records = intent?.getSerializableExtra("transmitInfo") as MutableList<TransferProgress>
        adapter = TransferResultAdapter(this)
        findViewById<RecyclerView>(R.id.rc_list).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_list).adapter = adapter
        if (haveContact) {
            if (PermissionUtils.hasPermission(this)) {
                // With permission, entries that received nothing are dropped: received 0 goes,
                // received 2 stays.
                records = records.filter { it.received > 0 }.toMutableList()
            } else {
                // Without permission, the type 6 entry is kept first with its received count reset
                val contact = records.filter { it.type == 6 }
                // Takes the first type 6 entry and resets its received count to 0 before re-adding
                // it.
                val transmitInfo = contact[0]
                transmitInfo.received = 0
                records = records.filter {
                    it.type != 6 && it.received > 0
                } as MutableList<TransferProgress>
                records.add(0, transmitInfo)
            }
        } else {
            // Without the contact flag, the same received > 0 filter applies whether or not
            // permission is held.
            records = records.filter { it.received > 0 }.toMutableList()
        }
        adapter!!.setList(records)
        adapter!!.setOnItemClickListener { adapter, view, position ->
            val transferProgress: TransferProgress = adapter.data[position] as TransferProgress
            if (transferProgress.type == 6) {
                if (!PermissionUtils.hasPermission(this)) {
                    // On grant, each stored contact record file is deleted through the content
                    // resolver. After the last deletion, the list is refreshed and the status
                    // shows full success.
                    PermissionUtils.requestPermission(this, PermissionUtils.contactsPermission(), 4) {
                        var index = 0
                        ContactRecords.getRecords().forEach {
                            ContactRecords.deleteFile(this.contentResolver, it.uri, it.name)
                            // Counting the index makes the status update and clear run once, on
                            // the last record only.
                            if (index == ContactRecords.getRecords().size - 1) {
                                this.adapter!!.refreshData()
                                findViewById<AppCompatTextView>(R.id.tv_state).text =
                                    "全部接收成功"
                                findViewById<AppCompatImageView>(R.id.im_state).setImageResource(
                                    R.mipmap.transfer_state_success
                                )
                                ContactRecords.getRecords().clear()
                            }
                            index++
                        }
                    }
                }
            }
        }
        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_commit), object : ClickHelper.Callback {
            override fun onClick() {
                finish()
            }
        })
        updateStateView()
    }


    fun updateStateView() {
        // An entry is complete when received equals total: total 5 and received 5 counts, total 5
        // and received 3 makes the result partial.
        allReceived = records.all { it.total - it.received == 0 }
        // all() is true for an empty list, so the empty case is checked first and shows the
        // failure text.
        if (records.size == 0) {
            findViewById<AppCompatTextView>(R.id.tv_state).text =
                "接收失败"
            findViewById<AppCompatImageView>(R.id.im_state).setImageResource(
                R.mipmap.transfer_state_partial
            )
        } else if (allReceived) {
            findViewById<AppCompatTextView>(R.id.tv_state).text =
                "全部接收成功"
            findViewById<AppCompatImageView>(R.id.im_state).setImageResource(
                R.mipmap.transfer_state_success
            )
        } else {
            findViewById<AppCompatTextView>(R.id.tv_state).text =
                "部分接收成功"
            findViewById<AppCompatImageView>(R.id.im_state).setImageResource(
                R.mipmap.transfer_state_partial
            )
        }
    }

    override fun initData() {}
}
