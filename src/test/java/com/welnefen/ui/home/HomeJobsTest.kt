/*
 * Drives the home tab's screens end to end under Robolectric: the main screen's buttons, the
 * choose-data screen, each picker, the QR page, the permission screen and the scanner. setUp makes
 * RxJava's io scheduler run inline, empties FakeProvider, registers it for both MediaStore and the
 * contacts authority, and then registers this test with EventBus, so every ShareBundle a picker
 * posts lands in posted. A picker's result is checked in two places: in posted, and in the count
 * shown on the choose-data screen, which receives the same bundle. tearDown unregisters the test,
 * destroys every started activity and resets RxJava.
 */
package com.welnefen.ui.home

import android.Manifest
import android.content.Intent
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.drawable.BitmapDrawable
import android.location.LocationManager
import android.provider.ContactsContract.CommonDataKinds.Phone
import android.provider.MediaStore
import android.provider.Settings
import android.widget.ImageView
import app.dialog.QrCodeDialog
import app.dialog.TransmitLoadingDialog
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.model.AppInfo
import app.media.report.stats.model.ShareBundle
import cn.bingoogolapple.qrcode.zxing.ZXingView
import com.app.main.ui.FeedbackActivity
import com.app.main.ui.SettingActivity
import com.app.text.GsonUtils
import com.clone.app.transfer.bean.ErCodeBean
import com.clone.app.transfer.manager.TransferManager
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.R
import com.welnefen.ui.ContactPickerActivity
import com.welnefen.ui.FaqActivity
import com.welnefen.ui.PermissionActivity
import com.welnefen.ui.QrCodeActivity
import com.welnefen.ui.QrScanActivity
import com.welnefen.ui.TransferSelectActivity
import com.welnefen.ui.TrashSelectActivity
import com.welnefen.ui.TrashSelectActivity2
import com.welnefen.ui.WasteCleanActivity
import com.welnefen.ui.WasteSelectActivity
import common.web.ui.page.WebActivity
import io.reactivex.plugins.RxJavaPlugins
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The home tab's jobs, each started where the app starts it. */
@RunWith(RobolectricTestRunner::class)
class HomeJobsTest : HomeTestBase() {

    /**
     * Holds every ShareBundle posted on the default EventBus while the test is registered, in
     * posting order; the tests read the last one as the picker's result.
     */
    private val posted = mutableListOf<ShareBundle>()

    @Subscribe
    fun onShare(bundle: ShareBundle) {
        posted.add(bundle)
    }

    @Before
    fun setUp() {
        // With a trampoline io scheduler, work subscribed on io runs at once on the calling
        // thread, so the picker lists are filled before the test looks at them.
        RxJavaPlugins.setIoSchedulerHandler { Schedulers.trampoline() }
        // rows is a static map, so rows from an earlier test would otherwise still be served.
        FakeProvider.rows.clear()
        Robolectric.setupContentProvider(FakeProvider::class.java, MediaStore.AUTHORITY)
        Robolectric.setupContentProvider(FakeProvider::class.java, android.provider.ContactsContract.AUTHORITY)
        // onShare is found through its Subscribe annotation; the test must be unregistered in
        // tearDown, or the default bus keeps delivering to this instance.
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() {
        EventBus.getDefault().unregister(this)
        destroyAll()
        // Restores RxJava's default io scheduler so the inline handler does not carry over into
        // other test classes.
        RxJavaPlugins.reset()
    }

    /**
     * Builds a MediaStore row keyed by column name; FakeProvider returns only the columns a query
     * asks for, so unused keys do no harm and a null title stays null in the cursor.
     */
    private fun media(path: String, size: Long, title: String? = null) =
        mapOf(MediaStore.MediaColumns.DATA to path, MediaStore.MediaColumns.SIZE to size,
            MediaStore.MediaColumns.TITLE to title, MediaStore.MediaColumns.DISPLAY_NAME to title)

    private fun location(on: Boolean) =
        shadowOf(app.getSystemService(LocationManager::class.java)).setLocationEnabled(on)

    private fun grant(vararg permissions: String) = shadowOf(app).grantPermissions(*permissions)

    /** Opens the choose-data screen, a picker from [row], and returns the picker's intent. */
    private fun openPicker(select: TransferSelectActivity, row: Int, cls: Class<*>): Intent {
        click(select, row)
        return next(select, cls)
    }

    @Test
    fun homeTabOpensTheTransferScreens() {
        val main = start(MainActivity::class.java)
        click(main, R.id.im_fun_old)
        // The old-phone button asks for permissions with request code 2; the test grants them in
        // the shadow and delivers the result itself, because Robolectric shows no system prompt.
        val asked = shadowOf(main).lastRequestedPermission
        assertEquals(2, asked.requestCode)
        grant(*asked.requestedPermissions)
        // An IntArray of zeros means every permission was granted, since PERMISSION_GRANTED is 0.
        main.onRequestPermissionsResult(2, asked.requestedPermissions, IntArray(asked.requestedPermissions.size))
        next(main, TransferSelectActivity::class.java)

        // Without wifi, the new-phone button leads to the permission screen instead of the
        // scanner.
        wifi(false)
        click(main, R.id.im_fun_new)
        next(main, PermissionActivity::class.java)
        // With wifi and location both on, the same button goes straight to the scanner.
        wifi(true)
        location(true)
        click(main, R.id.im_fun_new)
        next(main, QrScanActivity::class.java)

        click(main, R.id.im_setting)
        next(main, SettingActivity::class.java)
        click(main, R.id.ll_beian)
        next(main, WebActivity::class.java)
    }

    @Test
    fun chooseDataThenSendOpensTheQrPage() {
        val select = start(TransferSelectActivity::class.java)
        val picker = openPicker(select, R.id.ll_video, TrashSelectActivity::class.java)
        // The video row opens the same picker class that photos use, and file_type 3 tells the two
        // apart.
        assertEquals(3, picker.getIntExtra("file_type", 0))

        click(select, R.id.tv_send)
        // Send with nothing chosen only shows a toast asking the user to pick data.
        assertEquals("请选择传输数据", ShadowToast.getTextOfLatestToast())
        val photo = MediaItem("/p/a.jpg", 100)
        // Posting the bundle directly stands in for a picker's result, so the screen now counts
        // one photo.
        EventBus.getDefault().post(ShareBundle(1, photoList = arrayListOf(photo)))
        assertEquals("1", text(select, R.id.tv_photo_number))
        wifi(false)
        click(select, R.id.tv_send)
        assertEquals("请连接可用wifi", ShadowToast.getTextOfLatestToast())

        wifi(true)
        click(select, R.id.tv_send)
        // With wifi on, send shows the transmit loading dialog; the QR page starts only after the
        // looper runs past 1500 ms.
        assertTrue(ShadowDialog.getLatestDialog() is TransmitLoadingDialog && ShadowDialog.getLatestDialog().isShowing)
        idle(1500)
        val bean = next(select, QrCodeActivity::class.java).getSerializableExtra("erCodeBean") as ErCodeBean
        assertEquals("127.0.0.1", bean.path)
        assertEquals(1, bean.photoCount())
        assertEquals(100L, bean.totalBytes())
        // The chosen photo is also recorded in TransferManager.
        assertEquals(listOf("/p/a.jpg"), TransferManager.photos().map { it.path })
        assertTrue(select.isFinishing)
    }

    @Test
    fun mediaPickerMarksTogglesAndReturnsPhotos() {
        // Two photos are served and the second is chosen beforehand through a bundle, so the
        // picker should open with one marked.
        FakeProvider.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, media("/p/1.jpg", 10), media("/p/2.jpg", 20))
        val select = start(TransferSelectActivity::class.java)
        val chosen = MediaItem("/p/2.jpg", 20)
        EventBus.getDefault().post(ShareBundle(1, photoList = arrayListOf(chosen)))
        // The picker starts from the intent the choose-data screen built, so its extras are
        // exactly the ones the app passes.
        val picker = start(TrashSelectActivity::class.java, openPicker(select, R.id.ll_photo, TrashSelectActivity::class.java))
        assertEquals("图片", text(picker, R.id.tv_title))
        assertEquals("1个", text(picker, R.id.tv_select_count))

        // The select toggle first marks all, giving 2 and a cancel-all label, and then unmarks
        // all; with nothing marked, the confirm view is disabled.
        click(picker, R.id.tv_select)
        assertEquals("2个" to "取消全选", text(picker, R.id.tv_select_count) to text(picker, R.id.tv_select))
        click(picker, R.id.tv_select)
        assertEquals("0个", text(picker, R.id.tv_select_count))
        assertFalse(picker.findViewById<android.view.View>(R.id.tv_clear).isEnabled)
        // Tapping row 0 marks only /p/1.jpg, since the toggle above left everything unmarked.
        clickRow(picker, R.id.recycler_view, 0)
        assertEquals("1个" to "全选", text(picker, R.id.tv_select_count) to text(picker, R.id.tv_select))

        // tv_clear confirms: the picker posts the marked photos, the choose-data screen updates
        // its count, and the picker finishes.
        click(picker, R.id.tv_clear)
        assertEquals(listOf("/p/1.jpg"), posted.last().photoList!!.map { it.path })
        assertEquals("1", text(select, R.id.tv_photo_number))
        assertTrue(picker.isFinishing)
    }

    @Test
    fun documentPickerReturnsDocuments() {
        // media() fills both TITLE and DISPLAY_NAME with the name that the posted documents are
        // later compared by.
        FakeProvider.put(MediaStore.Files.getContentUri("external"), media("/d/a.pdf", 5, "a.pdf"), media("/d/b.txt", 6, "b.txt"))
        val select = start(TransferSelectActivity::class.java)
        val picker = start(TrashSelectActivity2::class.java, openPicker(select, R.id.ll_document, TrashSelectActivity2::class.java))
        click(picker, R.id.tv_select)
        assertEquals("2个" to "取消全选", text(picker, R.id.tv_select_count) to text(picker, R.id.tv_select))
        // After select-all, tapping row 0 unmarks a.pdf and leaves b.txt.
        clickRow(picker, R.id.recycler_view, 0)
        assertEquals("1个", text(picker, R.id.tv_select_count))
        click(picker, R.id.tv_clear)
        // Documents post with type 3, music with 5, contacts with 6 and apps with 4, the type
        // numbers the choose-data screen dispatches on.
        assertEquals(3, posted.last().type)
        assertEquals(listOf("b.txt"), posted.last().documentsList!!.map { it.name })
        assertEquals("1", text(select, R.id.tv_document_number))
    }

    @Test
    fun musicPickerReturnsMusic() {
        FakeProvider.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, media("/m/a.mp3", 7, "A"), media("/m/b.mp3", 8, "B"))
        val select = start(TransferSelectActivity::class.java)
        val picker = start(WasteSelectActivity::class.java, openPicker(select, R.id.ll_music, WasteSelectActivity::class.java))
        // Only row 1, /m/b.mp3, is marked before confirming.
        clickRow(picker, R.id.recycler_view, 1)
        click(picker, R.id.tv_clear)
        assertEquals(5, posted.last().type)
        assertEquals(listOf("/m/b.mp3"), posted.last().audioList!!.map { it.path })
        assertEquals("1", text(select, R.id.tv_music_number))
    }

    @Test
    fun contactPickerReturnsContacts() {
        FakeProvider.put(Phone.CONTENT_URI, mapOf(Phone.DISPLAY_NAME to "张三", Phone.NUMBER to "13800000001"),
            mapOf(Phone.DISPLAY_NAME to "李四", Phone.NUMBER to "13800000002"))
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        val select = start(TransferSelectActivity::class.java)
        val picker = start(ContactPickerActivity::class.java, openPicker(select, R.id.ll_contact, ContactPickerActivity::class.java))
        click(picker, R.id.tv_select)
        click(picker, R.id.tv_clear)
        assertEquals(6, posted.last().type)
        assertEquals(listOf("张三" to "13800000001", "李四" to "13800000002"), posted.last().contactList!!.map { it.name to it.phone })
        assertEquals("2", text(select, R.id.tv_contacts_number))
    }

    @Test
    fun appPickerListsUserAppsAndMarksByPackage() {
        // Installs a package in the shadow PackageManager; flags decides whether it counts as a
        // system app.
        fun install(pkg: String, label: String, flags: Int = 0) = shadowOf(app.packageManager).installPackage(
            PackageInfo().apply {
                packageName = pkg
                applicationInfo = ApplicationInfo().also { it.packageName = pkg; it.nonLocalizedLabel = label; it.flags = flags }
            })
        install("com.a", "Alpha")
        install("com.b", "Beta")
        // This package and the FLAG_SYSTEM one below are expected to be left out, which leaves
        // only Alpha and Beta in the list.
        install("com.cmic.mmnes", "Hidden")
        install("com.sys", "System", ApplicationInfo.FLAG_SYSTEM)
        // selectList marks Beta beforehand by its package name, so the picker opens with one
        // marked.
        val intent = Intent(app, WasteCleanActivity::class.java).putExtra("selectList", arrayListOf(AppInfo("Beta", "com.b")))
        val picker = start(WasteCleanActivity::class.java, intent)
        assertEquals("1个", text(picker, R.id.tv_select_count))
        val list = picker.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.recycle)
        val labels = (list.adapter as com.cleaner.app.module.adapter.AppListAdapter).data.map { it.label }
        // The labels are sorted before comparing, so only membership is checked, not list order.
        assertEquals(listOf("Alpha", "Beta"), labels.sortedBy { it })
        click(picker, R.id.tv_select)
        click(picker, R.id.tv_clear)
        assertEquals(4, posted.last().type)
        // Compared as a set, because only which packages were posted matters.
        assertEquals(setOf("com.a", "com.b"), posted.last().appList!!.map { it.packageName }.toSet())
    }

    @Test
    fun qrPageShowsTheBeanAndTheDownloadCode() {
        // The page's QR image must decode back to exactly GsonUtils' JSON of this bean, so the
        // page encodes the whole bean and nothing else.
        val bean = ErCodeBean("127.0.0.1", 300, 2, 0, 0, 0, 1, 0)
        val page = start(QrCodeActivity::class.java, Intent(app, QrCodeActivity::class.java).putExtra("erCodeBean", bean))
        val code = page.findViewById<ImageView>(R.id.im_ercode).drawable as BitmapDrawable
        assertEquals(GsonUtils.toJson(bean), decodeQr(code.bitmap))
        click(page, R.id.tv_commit)
        val dialog = ShadowDialog.getLatestDialog()
        // tv_commit opens a QrCodeDialog whose own QR image must decode to the dialog's url.
        assertTrue(dialog is QrCodeDialog && dialog.isShowing)
        val download = dialog.findViewById<ImageView>(R.id.im_ercode).drawable as BitmapDrawable
        assertEquals((dialog as QrCodeDialog).url, decodeQr(download.bitmap))
        page.finish()
    }

    @Test
    fun permissionScreenFlipsSwitchesAndOpensTheScanner() {
        val screen = start(PermissionActivity::class.java)
        // createdFromResId tells which mipmap an ImageView's drawable was made from, which is how
        // the switch state is read here.
        fun icon(id: Int) = shadowOf(screen.findViewById<ImageView>(id).drawable).createdFromResId
        assertEquals(R.mipmap.home_switch_off, icon(R.id.tv_state_contact))
        click(screen, R.id.tv_state_contact)
        click(screen, R.id.tv_state_carme)
        assertEquals(R.mipmap.home_switch_on to R.mipmap.home_switch_off, icon(R.id.tv_state_contact) to icon(R.id.tv_state_carme))
        // The camera switch starts on, so the click above turned it off and this one turns it back
        // on.
        click(screen, R.id.tv_state_carme)

        click(screen, R.id.tv_send)
        // With permissions missing, send asks for them with request code 1 and stays on this
        // screen.
        assertEquals(1, shadowOf(screen).lastRequestedPermission.requestCode)
        grant(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS, Manifest.permission.CAMERA,
            Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO)
        // Once everything is granted, send goes to the scanner and closes this screen.
        click(screen, R.id.tv_send)
        next(screen, QrScanActivity::class.java)
        assertTrue(screen.isFinishing)

        val withoutContacts = start(PermissionActivity::class.java)
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS)
        click(withoutContacts, R.id.tv_send)
        // Send first shows a dialog, and its commit button starts the permission requests.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.bt_commit).performClick()
        // Contacts left off: storage (granted) and then the camera are asked for, not contacts.
        val asked = shadowOf(withoutContacts).lastRequestedPermission
        assertEquals(4 to listOf(Manifest.permission.CAMERA), asked.requestCode to asked.requestedPermissions.toList())
        grant(Manifest.permission.CAMERA)
        // intArrayOf(0) grants the single camera request, and this result with code 4 is what
        // moves on to the scanner.
        withoutContacts.onRequestPermissionsResult(4, asked.requestedPermissions, intArrayOf(0))
        next(withoutContacts, QrScanActivity::class.java)
    }

    @Test
    fun scannerLinksCameraAndBadCodes() {
        val controller = Robolectric.buildActivity(QrScanActivity::class.java).setup()
        val scan = controller.get()
        val camera = scan.findViewById<ZXingView>(R.id.zxingview)
        // The scanner is already spotting as soon as it is set up.
        assertTrue(camera.isSpotting)
        click(scan, R.id.tv_commit)
        // tv_commit opens the system wifi settings, not an app screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(scan).nextStartedActivity.action)
        click(scan, R.id.tv_faq)
        next(scan, FaqActivity::class.java)
        click(scan, R.id.tv_feedback)
        next(scan, FeedbackActivity::class.java)

        // Plain text, an empty string, null, a JSON array and an empty object are each fed in as a
        // scan; afterwards no connecting dialog may remain.
        for (code in listOf("not a code", "", null, "[1,2]", "{}")) scan.onScanQRCodeSuccess(code)
        idle()
        assertNull(scan.connectingDialog)
        // Pausing and stopping the scanner must close the camera, and destroy runs only after that
        // check.
        controller.pause().stop()
        assertFalse(camera.isCameraOpen)
        controller.destroy()
    }
}
