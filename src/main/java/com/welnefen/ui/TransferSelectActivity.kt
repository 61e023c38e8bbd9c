/*
 * Collects photos, videos, documents, music and contacts chosen for sending, then passes them to
 * TransferManager and opens a QR code screen. Each category row opens its own picker with the
 * current selection, and pickers report back through EventBus ShareBundle events, which onEvent
 * stores in the list fields and shows as counts. The send button needs at least one non-empty list
 * and a usable IP address. It builds an ErCodeBean from the counts and calculateTotalSize, shows a
 * loading dialog, and after 1.5 seconds finishTransfer copies every list into TransferManager and
 * replaces this screen with QrCodeActivity.
 */
package com.welnefen.ui

import android.os.Bundle
import androidx.appcompat.widget.AppCompatTextView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.jetbrains.anko.startActivity
import app.text.ClickHelper
import app.text.ExtraStore
import app.text.StatusBarHelper
import app.text.MessageHelper
import common.permission.core.PermissionUtils
import app.media.report.stats.data.NetworkUtils
import com.clone.app.transfer.manager.TransferManager
import app.media.report.stats.bean.DocumentItem
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.bean.MusicItem
import app.dialog.TransmitLoadingDialog
import app.media.report.stats.model.AppInfo
import app.media.report.stats.model.ContactItem
import com.clone.app.transfer.bean.ErCodeBean
import app.media.report.stats.model.ShareBundle

class TransferSelectActivity : BaseActivity2() {

    /**
     * Selections start empty and are replaced as whole lists by onEvent. The send check,
     * calculateTotalSize and finishTransfer all read them, so they must hold the latest picker
     * results.
     */
    var photoList: List<MediaItem> = ArrayList()
    var videoList: List<MediaItem> = ArrayList()
    var documentList: List<DocumentItem> = ArrayList()
    /**
     * Declared val and never reassigned in this class, so it keeps its initial empty list, yet it
     * is still counted in ErCodeBean and passed to TransferManager.
     */
    val fileList: List<AppInfo> = ArrayList()
    var musicList: List<MusicItem> = ArrayList()
    var contactList: List<ContactItem> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_select
    }

    override fun initTopBar() {
        val topBar = findViewById<android.widget.RelativeLayout>(R.id.rl_top)
        StatusBarHelper.setupTopBar(this, topBar)
        StatusBarHelper.setLightStatusBar(this)
    }

    override fun initView(bundle: Bundle?) {
        // Registration here and unregistration in onDestroy bound the time during which onEvent
        // can receive picker results.
        org.greenrobot.eventbus.EventBus.getDefault().register(this)

        findViewById<android.widget.ImageView>(R.id.iv_back).setOnClickListener {
            onBackClicked(this, it)
        }

        val photoRow = findViewById<android.widget.LinearLayout>(R.id.ll_photo)
        ClickHelper.setOnClick(photoRow, object : ClickHelper.Callback {
            override fun onClick() {
                // The current selection is passed in so the picker can start from it; this
                // activity takes a new selection only through onEvent.
                startActivity<TrashSelectActivity>(Pair("file_type", 2), Pair("selectList", photoList))
            }
        })

        val videoRow = findViewById<android.widget.LinearLayout>(R.id.ll_video)
        ClickHelper.setOnClick(videoRow, object : ClickHelper.Callback {
            override fun onClick() {
                startActivity<TrashSelectActivity>(Pair("file_type", 3), Pair("selectList", videoList))
            }
        })

        val documentRow = findViewById<android.widget.LinearLayout>(R.id.ll_document)
        ClickHelper.setOnClick(documentRow, object : ClickHelper.Callback {
            override fun onClick() {
                startActivity<TrashSelectActivity2>(Pair("selectList", documentList))
            }
        })

        val musicRow = findViewById<android.widget.LinearLayout>(R.id.ll_music)
        ClickHelper.setOnClick(musicRow, object : ClickHelper.Callback {
            override fun onClick() {
                startActivity<WasteSelectActivity>(Pair("selectList", musicList))
            }
        })

        val contactRow = findViewById<android.widget.LinearLayout>(R.id.ll_contact)
        ClickHelper.setOnClick(contactRow, object : ClickHelper.Callback {
            override fun onClick() {
                // Open the contact picker once the contact permissions are granted
                PermissionUtils.requestPermission(
                    this@TransferSelectActivity,
                    PermissionUtils.contactsPermission(),
                    4
                ) {
                    startActivity<ContactPickerActivity>(Pair("selectList", contactList))
                }
            }
        })

        val sendButton = findViewById<AppCompatTextView>(R.id.tv_send)
        ClickHelper.setOnClick(sendButton, object : ClickHelper.Callback {
            override fun onClick() {
                // Sending needs at least one non-empty category among these five; fileList is not
                // part of this check.
                if (photoList.size > 0 || videoList.size > 0 || documentList.size > 0 || musicList.size > 0 || contactList.size > 0) {
                    // prepare runs before the IP check, so it still happens when sending is then
                    // refused for lack of Wi-Fi.
                    TransferManager.prepare(this@TransferSelectActivity)
                    val ip = NetworkUtils.getIpAddress(this@TransferSelectActivity)
                    if (ip.contains("0.0.0.0")) {
                        MessageHelper.show("请连接可用wifi")
                        return
                    }
                    val erCodeBean = ErCodeBean(
                        ip, calculateTotalSize(),
                        photoList.size, videoList.size, documentList.size,
                        fileList.size, musicList.size, contactList.size
                    )
                    val loadingDialog = TransmitLoadingDialog(this@TransferSelectActivity)
                    loadingDialog.show()
                    // The callback is posted on the main looper, so finishTransfer runs on the UI
                    // thread after the dialog has been visible for 1500 ms.
                    android.os.Handler(android.os.Looper.getMainLooper()).postDelayed({
                        finishTransfer(loadingDialog, this@TransferSelectActivity, erCodeBean)
                    }, 1500)
                } else {
                    MessageHelper.show("请选择传输数据")
                }
            }
        })
    }

    private fun onBackClicked(context: TransferSelectActivity, view: android.view.View) {
        context.finish()
    }

    private fun finishTransfer(
        loadingDialog: TransmitLoadingDialog,
        context: TransferSelectActivity,
        erCodeBean: ErCodeBean
    ) {
        // The dialog is dismissed before finish() below closes this activity, so it does not
        // outlive its window.
        loadingDialog.dismiss()
        // 保存已选择的各类数据
        TransferManager.putPhotos(context.photoList)
        TransferManager.putVideos(context.videoList)
        TransferManager.putDocuments(context.documentList)
        TransferManager.putFiles(context.fileList)
        TransferManager.putMusic(context.musicList)
        TransferManager.putContacts(context.contactList)
        // 跳到Qr展示页；关闭当前页
        context.startActivity<QrCodeActivity>(Pair("erCodeBean", erCodeBean))
        context.finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(infoBean: ShareBundle) {
        // Type codes are 1 for photos, 2 for videos, 3 for documents, 5 for music and 6 for
        // contacts, and any other type is ignored. If the list for the matching type is null, the
        // previous selection and its count stay unchanged.
        when (infoBean.type) {
            1 -> {
                if (infoBean.photoList != null) {
                    // The count label and the stored list change together, so the number shown
                    // always matches what send will use.
                    findViewById<AppCompatTextView>(R.id.tv_photo_number).text = infoBean.photoList!!.size.toString()
                    photoList = infoBean.photoList!!
                }
            }

            2 -> {
                if (infoBean.videoList != null) {
                    findViewById<AppCompatTextView>(R.id.tv_video_number).text = infoBean.videoList!!.size.toString()
                    videoList = infoBean.videoList!!
                }
            }

            3 -> {
                if (infoBean.documentsList != null) {
                    findViewById<AppCompatTextView>(R.id.tv_document_number).text = infoBean.documentsList!!.size.toString()
                    documentList = infoBean.documentsList!!
                }
            }

            5 -> {
                if (infoBean.audioList != null) {
                    findViewById<AppCompatTextView>(R.id.tv_music_number).text = infoBean.audioList!!.size.toString()
                    musicList = infoBean.audioList!!
                }
            }

            6 -> {
                if (infoBean.contactList != null) {
                    findViewById<AppCompatTextView>(R.id.tv_contacts_number).text = infoBean.contactList!!.size.toString()
                    contactList = infoBean.contactList!!
                }
            }
        }
    }

    /**
     * Adds the item sizes of photos, videos, documents and music, then adds fixed amounts: 1024 *
     * 1024 per fileList entry and 1024 per contact. For example, two photos of sizes 500 and 700
     * plus three contacts give 1200 + 3072 = 4272.
     */
    fun calculateTotalSize(): Long {
        var totalSize = 0L
        totalSize += photoList.map { it.size }.sum()
        totalSize += videoList.map { it.size }.sum()
        totalSize += documentList.map { it.size }.sum()
        totalSize += fileList.size * 1024 * 1024
        totalSize += musicList.map { it.size }.sum()
        totalSize += contactList.size * 1024
        return totalSize
    }

    override fun onDestroy() {
        super.onDestroy()
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this)
    }

    /**
     * Every pause sets all three ExtraStore flags to true, including pauses caused by opening a
     * picker or the QR screen.
     */
    override fun onPause() {
        super.onPause()
        ExtraStore.put("isFirst", true)
        ExtraStore.put("isFirst1", true)
        ExtraStore.put("isFirst2", true)
    }

}
