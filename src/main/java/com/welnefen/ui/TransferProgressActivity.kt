/*
 * Runs the transfer progress screen in send or receive mode, chosen by the "isSend" intent extra.
 * initView reads the extras and, when sending, takes the selected item lists from TransferManager.
 * initData builds one TransferProgress row for each non-empty category, records each row's
 * position in the index fields, wires the list adapter and starts the send or receive callback.
 * Each onNext callback updates the matching row and advances the overall bar, while a one-second
 * Timer counts down an estimated remaining time. Whichever comes first, the countdown dropping
 * below zero, onDone or the commit button, opens TransferResultActivity with the rows and finishes
 * this screen.
 */
package com.welnefen.ui

import android.os.Bundle
import android.os.Handler
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import com.clone.app.transfer.adapter.TransferAdapter
import app.media.report.stats.model.AppInfo
import app.media.report.stats.model.ContactItem
import com.clone.app.transfer.bean.ErCodeBean
import com.clone.app.transfer.bean.TransferSpeed
import app.media.report.stats.model.ShareItem
import app.media.report.stats.model.TransferProgress
import com.clone.app.transfer.manager.TransferManager
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.bean.MusicItem
import app.text.ClickHelper
import com.welnefen.ui.TransferResultActivity
import org.jetbrains.anko.startActivity
import java.util.Timer
import java.util.TimerTask

/**
 * Its fields are shared between the Timer and TransferManager callbacks, which touch them only
 * inside runOnUiThread, and the click handlers.
 */
class TransferProgressActivity : BaseActivity2() {

    // Remaining seconds of the countdown
    var speed : Int = 0
    /**
     * Position in timerAll of the row that onNext type 2 updates. prepareData sets it to the row
     * just added: the videos row when sending, the audioCount row when receiving. videoIndex,
     * imageIndex and contactIndex follow the same pattern for types 5, 3 and 6.
     */
    var fileIndex : Int = 0
        private set
    var videoIndex : Int = 0
        private set
    var imageIndex : Int = 0
        private set
    var contactIndex : Int = 0
        private set

    /**
     * Position of the row that onNext type 1 updates. It is always 0, because that row, when
     * present, is the first one added.
     */
    var sendIndex: Int = 0
        private set

    /**
     * Set only in receive mode, when erCodeBean reports a non-zero transmitCount. It is passed to
     * the result screen as "isHaveContact".
     */
    var haveContact = false
        private set

    /**
     * Total item count from erCodeBean, used as the denominator of the overall percentage in
     * updateTotal.
     */
    private var infoSumNumber = 0

    /**
     * Number of onNext callbacks seen so far; each call counts as one finished item.
     */
    private var infoCompleteNumber = 0

    private var totalSize : Long = 0

    /**
     * Rows shown by the adapter and handed to TransferResultActivity as "transmitInfo". onNext
     * reaches rows through the index fields, so the rows must keep their order after prepareData.
     */
    private val timerAll = mutableListOf<TransferProgress>()

    private var photos: List<MediaItem> = ArrayList()
    private var videos: List<MediaItem> = ArrayList()
    private var audios: List<ShareItem> = ArrayList()
    private var apps: List<AppInfo> = ArrayList()
    private var contacts: List<MusicItem> = ArrayList()
    private var transmitInfos: List<ContactItem> = ArrayList()

    var isSend : Boolean = true
        private set

    /**
     * Receiver address passed to TransferManager.startSend; initView replaces it only in send
     * mode.
     */
    private var receiveIp : String = "0.0.0.0"

    var erCodeBean : ErCodeBean = ErCodeBean()
        private set

    /**
     * Cancelling in onDestroy stops ticks that would otherwise keep calling findViewById and
     * startActivity after this screen is gone.
     */
    private var timer: Timer = Timer()

    private var adapter : TransferAdapter? = null

    /**
     * Flat list of items handed to startSend, rebuilt on each call to buildAdapterItems.
     */
    val adapterItems = mutableListOf<ShareItem>()

    override fun getLayoutId(): Int {
        return R.layout.activity_transfer_progress
    }

    override fun onDestroy() {
        super.onDestroy()
        timer.cancel()
    }

    /**
     * Relies on initView having already filled isSend, erCodeBean, the item lists and totalSize,
     * since prepareData and the countdown read them.
     */
    override fun initData() {
        prepareData()
        speed = TransferSpeed.estimateSeconds(totalSize)

        // A fresh Timer is created because a cancelled java.util.Timer cannot schedule new tasks.
        timer = Timer()
        // The first tick comes after one second, then one every second. The task runs on the
        // Timer's own thread, so all its work is posted to the UI thread.
        timer.scheduleAtFixedRate(object : TimerTask() {
            override fun run() {
                runOnUiThread {
                    // The value is decremented before the test. Starting from 2, the ticks show 1
                    // and 0, and the third tick reaches -1 and opens the result screen.
                    speed --
                    if (speed < 0){
                        if (isSend){
                            // Send mode passes only the rows; receive mode also passes whether
                            // contacts were part of the transfer.
                            startActivity<TransferResultActivity>("transmitInfo" to timerAll)
                        }else{
                            startActivity<TransferResultActivity>(
                                "transmitInfo" to timerAll,
                                "isHaveContact" to haveContact
                            )
                        }
                        finish()
                    }else{
                        findViewById<AppCompatTextView>(R.id.tv_speed).text = TransferSpeed.speedText().toString()
                        // Splits the remaining seconds into hours, minutes and seconds. The hour
                        // and minute groups are hidden when zero, while the seconds group always
                        // shows.
                        val time = TransferSpeed.formatTime(speed)
                        if (time.hour > 0){
                            findViewById<LinearLayout>(R.id.ll_hour).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_hour).text = time.hour.toString()
                        } else {
                            findViewById<LinearLayout>(R.id.ll_hour).visibility = View.GONE
                        }
                        if (time.minute > 0){
                            findViewById<LinearLayout>(R.id.ll_minutes).visibility = View.VISIBLE
                            findViewById<AppCompatTextView>(R.id.tv_minutes).text = time.minute.toString()
                        } else {
                            findViewById<LinearLayout>(R.id.ll_minutes).visibility = View.GONE
                        }
                        findViewById<LinearLayout>(R.id.ll_second).visibility = View.VISIBLE
                        findViewById<AppCompatTextView>(R.id.tv_second).text =time.second.toString()
                    }
                }

            }
        }, 1000, 1000)
    }

    /**
     * Called only from prepareData in receive mode, after timerAll and the adapter exist, because
     * onNext indexes timerAll and dereferences adapter.
     */
    fun startReceiveListener() {
        TransferManager.startReceive(this, object : TransferManager.Callback {
            override fun onNext(type: Int, progress: Int) {
                runOnUiThread {
                    // Types map to rows through the index fields. Type 4 and any other value
                    // update no row but still count toward the overall bar below.
                    when(type){
                        1 ->  {
                            timerAll[sendIndex].updateSpeed(progress)
                        }
                        2 -> {
                            timerAll[fileIndex].updateSpeed(progress)
                        }
                        3 -> {
                            timerAll[imageIndex].updateSpeed(progress)
                        }
                        5 -> {
                            timerAll[videoIndex].updateSpeed(progress)
                        }
                        6 -> {
                            timerAll[contactIndex].updateSpeed(progress)
                        }
                    }
                    // Redraws every row after the update.
                    adapter!!.notifyDataSetChanged()
                    updateTotal()
                }
            }

            // With 3 seconds or fewer left, the result screen opens after a one-second delay. With
            // more left it opens at once, and the timer keeps running until onDestroy cancels it.
            override fun onDone() {
                runOnUiThread {
                    if (speed <= 3){
                        // The countdown stops, so its tick cannot open a second result screen.
                        timer.cancel()
                        Handler().postDelayed({
                            startActivity<TransferResultActivity>(
                                "transmitInfo" to timerAll,
                                "isHaveContact" to haveContact
                            )
                            finish()
                        },1000)
                    } else {
                        startActivity<TransferResultActivity>(
                            "transmitInfo" to timerAll,
                            "isHaveContact" to haveContact
                        )
                        finish()
                    }
                }
            }
        })
    }

    /**
     * A category with zero items gets no row, so later rows shift up. For example, sending no
     * photos, 4 videos and 2 audios puts the videos row at 0 (fileIndex 0) and the audios row at 1
     * (imageIndex 1).
     */
    fun prepareData() {
        if (isSend){
            if (photos.size > 0){
                timerAll.add(TransferProgress(1, 0, photos.size))
                sendIndex = 0
            }

            if (videos.size > 0){
                timerAll.add(TransferProgress(2, 0, videos.size))
                fileIndex = timerAll.size - 1
            }

            if (audios.size > 0){
                timerAll.add(TransferProgress(3, 0, audios.size))
                imageIndex = timerAll.size - 1
            }

            // The apps row, type 4, gets no index field, so onNext never updates it.
            if (apps.size > 0){
                timerAll.add(TransferProgress(4, 0, apps.size))
            }

            if (contacts.size > 0){
                timerAll.add(TransferProgress(5, 0, contacts.size))
                videoIndex = timerAll.size - 1
            }

            if (transmitInfos.size > 0){
                timerAll.add(TransferProgress(6, 0, transmitInfos.size))
                contactIndex = timerAll.size - 1
            }
        }else{
            // In receive mode the counts come from erCodeBean. The rows use the same type numbers
            // and index fields as send mode, but the categories come in a different order.
            if (erCodeBean.photoCount() > 0){
                timerAll.add(TransferProgress(1, 0, erCodeBean.photoCount()))
                sendIndex = 0
            }

            if (erCodeBean.audioCount() > 0){
                timerAll.add(TransferProgress(2, 0, erCodeBean.audioCount()))
                fileIndex = timerAll.size - 1
            }

            if (erCodeBean.appCount() > 0){
                timerAll.add(TransferProgress(3, 0, erCodeBean.appCount()))
                imageIndex = timerAll.size - 1
            }

            if (erCodeBean.videoCount() > 0){
                timerAll.add(TransferProgress(4, 0, erCodeBean.videoCount()))
            }

            if (erCodeBean.contactCount() > 0){
                timerAll.add(TransferProgress(5, 0, erCodeBean.contactCount()))
                videoIndex = timerAll.size - 1
            }

            if (erCodeBean.transmitCount() > 0){
                haveContact = true
                timerAll.add(TransferProgress(6, 0, erCodeBean.transmitCount()))
                contactIndex = timerAll.size - 1
            }
        }

        // The adapter is created here, before any callback starts, so the adapter!! calls in
        // onNext find it set.
        adapter = TransferAdapter(this, isSend)
        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.rc_list).layoutManager = layoutManager
        findViewById<RecyclerView>(R.id.rc_list).adapter = adapter
        println("发送之前 设置列表："+timerAll.size)
        adapter!!.setNewData(timerAll)
        if (isSend){
            findViewById<AppCompatTextView>(R.id.tv_commit).text = "取消发送"
            // Sending starts through buildAdapterItems. The status listener registered next only
            // calls setDebugMode(true) when it is told of an interruption.
            buildAdapterItems()
            TransferManager.registerSender(this, object : TransferManager.StatusListener {
                override fun onInterrupted() {
                    println("收到收到中断信息-----------2")
                    TransferManager.setDebugMode(true)
                }
            })
        }else{
            findViewById<AppCompatTextView>(R.id.tv_commit).text = "取消接收"
            startReceiveListener()

            // Called once the receive listener is registered. The commit button calls the same
            // method with 4 instead of 3.
            TransferManager.bindSummary(this, erCodeBean.fileIndex(), 3)
        }
    }

    /**
     * Flattens the send lists into ShareItems tagged with the type codes that onNext reports back.
     * Apps are not included.
     */
    fun buildAdapterItems() {
        // Clearing first stops a repeated call from adding the items twice.
        adapterItems.clear()
        for (photo in photos) {
            adapterItems.add(ShareItem(1, photo.path))
        }
        for (video in videos) {
            adapterItems.add(ShareItem(2, video.path))
        }
        for (audio in audios) {
            adapterItems.add(ShareItem(3, audio.path))
        }
        for (item in contacts) {
            adapterItems.add(ShareItem(5, item.path))
        }
        // Contact entries carry an empty path and hold the name and phone instead.
        for (contact in transmitInfos) {
            adapterItems.add(ShareItem(6, "", contact.name, contact.phone))
        }
        TransferManager.startSend(this, receiveIp, adapterItems, object : TransferManager.Callback {
            override fun onNext(type: Int, progress: Int) {
                runOnUiThread {
                    when(type){
                        1 ->  {
                            timerAll[sendIndex].updateSpeed(progress)
                        }
                        2 -> {
                            timerAll[fileIndex].updateSpeed(progress)
                        }
                        3 -> {
                            timerAll[imageIndex].updateSpeed(progress)
                        }
                        5 -> {
                            timerAll[videoIndex].updateSpeed(progress)
                        }
                        6 -> {
                            timerAll[contactIndex].updateSpeed(progress)
                        }
                    }
                    adapter!!.notifyDataSetChanged()
                    updateTotal()
                }
            }

            // Same close-out as the receive side but without "isHaveContact", since haveContact
            // stays false in send mode.
            override fun onDone() {
                runOnUiThread {
                    if (speed <= 3){
                        // The countdown stops, so its tick cannot open a second result screen.
                        timer.cancel()
                        Handler().postDelayed({
                            startActivity<TransferResultActivity>("transmitInfo" to timerAll)
                            finish()
                        },1000)
                    } else {
                        startActivity<TransferResultActivity>("transmitInfo" to timerAll)
                        finish()
                    }
                }
            }
        })
    }

    /**
     * Counts one more finished item and sets the bar to the truncated percentage. For example,
     * with infoSumNumber 8, the third call gives 3/8 = 37.5 %, shown as 37.
     */
    fun updateTotal() {
        infoCompleteNumber++
        findViewById<ProgressBar>(R.id.progressBar).max = 100
        println("当前的infoCompleteNumber"+infoCompleteNumber+"-----infoSumNumber"+infoSumNumber+"----百分比"+((infoCompleteNumber / infoSumNumber.toDouble()) * 100).toInt())
        val currentProgress = ((infoCompleteNumber / infoSumNumber.toDouble()) * 100).toInt()

        findViewById<ProgressBar>(R.id.progressBar).progress = currentProgress

        // The ProgressBar width is only reliable after layout, so the dot position is computed in
        // a callback posted after layout. For example, a width of 600 px at 25 % puts the dot's left
        // margin at 150 px.
        findViewById<ProgressBar>(R.id.progressBar).post {

            val maxProgress = findViewById<ProgressBar>(R.id.progressBar).width //获取ProgressBar可能移动最大范围
            val curr = maxProgress * currentProgress / 100//获取小圆点移到的位置
            val params: ViewGroup.MarginLayoutParams //定义布局参数
                    =
                findViewById<ImageView>(R.id.imageView).layoutParams as ViewGroup.MarginLayoutParams  //获取小圆点ImageView的布局参数
            params.leftMargin = curr //设置le ftMargin的值
            findViewById<ImageView>(R.id.imageView).layoutParams = params//将修改的参数设置到ImageView上
        }
    }

    override fun initView(savedInstanceState: Bundle?) {
        TransferManager.setDebugMode(false)
        isSend = intent.getBooleanExtra("isSend",true)
        // The cast needs an "erCodeBean" extra and throws if there is none.
        erCodeBean = intent.getSerializableExtra("erCodeBean") as ErCodeBean
        if (isSend){
            receiveIp = intent.getStringExtra("receiveIp").toString()

            photos = TransferManager.photos()
            videos = TransferManager.videos()
            audios = TransferManager.audios()
            apps = TransferManager.apps()
            contacts = TransferManager.contacts()
            transmitInfos = TransferManager.transmitInfos()
        }
        // Both modes take the byte total and the item count from erCodeBean, even when sending.
        totalSize = erCodeBean.totalBytes()
        infoSumNumber = erCodeBean.photoCount() + erCodeBean.audioCount() + erCodeBean.appCount() + erCodeBean.videoCount() + erCodeBean.contactCount() + erCodeBean.transmitCount()

        println("当前界面的资源信息："+totalSize)

        // Cancel button: calls TransferManager.bindSummary with 4, then opens the result screen
        // with the rows collected so far and finishes.
        ClickHelper.setOnClick(findViewById<AppCompatTextView>(R.id.tv_commit), object : ClickHelper.Callback {
            override fun onClick() {
                TransferManager.bindSummary(this@TransferProgressActivity, erCodeBean.fileIndex(), 4)
                if (isSend){
                    startActivity<TransferResultActivity>("transmitInfo" to timerAll)
                }else{
                    startActivity<TransferResultActivity>(
                        "transmitInfo" to timerAll,
                        "isHaveContact" to haveContact
                    )
                }
                finish()
            }
        })

        // Closing only hides the tip panel; the transfer and the countdown go on.
        ClickHelper.setOnClick(findViewById<AppCompatImageView>(R.id.im_close), object : ClickHelper.Callback {
            override fun onClick() {
                findViewById<RelativeLayout>(R.id.rl_tip_info).visibility = View.GONE
            }
        })
    }

}
