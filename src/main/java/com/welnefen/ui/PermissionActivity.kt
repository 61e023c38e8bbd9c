/*
 * Shows three switches for contacts, camera and storage, and when the send button is tapped, asks
 * for permissions in a fixed order before opening QrScanActivity. The three private flags are the
 * shared state: click handlers flip them, refreshStateIcons draws them, and the send handler and
 * onActivityResult read them through the public getters. Each permission request starts only
 * inside the callback of the one before it, so the order never changes. The contacts flag picks
 * the branch, and a confirm dialog comes first when contacts are off.
 */
package com.welnefen.ui

import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.welmeno.replacement.assistant.R
import com.tellerio.admsrg.adkgmmdrg.BaseActivity2
import common.permission.core.PermissionUtils
import app.dialog.TipsConfirmDialog
import app.text.ExtraStore
import app.text.ClickHelper
import app.text.MessageHelper
import app.text.StatusBarHelper
import org.jetbrains.anko.internals.AnkoInternals

// Lets the user choose the permissions to grant before receiving, then requests them one after another
class PermissionActivity : BaseActivity2() {

    /**
     * Contacts start off while camera and storage start on; initView calls refreshStateIcons
     * before adding any listener, so the switches show these defaults on first draw.
     */
    private var contactEnabled = false

    private var cameraEnabled = true

    private var storageEnabled = true


    /**
     * These read-only views of the switch flags are what the send handler and the settings-return
     * path read.
     */
    val isContactEnabled: Boolean get() = contactEnabled

    val isCameraEnabled: Boolean get() = cameraEnabled

    val isStorageEnabled: Boolean get() = storageEnabled

    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only results tagged with PermissionUtils' settings request code are handled here; other
        // codes just reach super. With contacts on, the camera is asked for again under code 4
        // before QrScanActivity opens. Otherwise QrScanActivity opens at once. finish() after each
        // start closes this screen.
        if (requestCode == PermissionUtils.settingsRequestCode()) {
            PermissionUtils.onResult {
                if (isContactEnabled) {
                    PermissionUtils
                        .requestPermission(
                            this,
                            PermissionUtils
                                .cameraPermission(), 4
                        ) {
                            AnkoInternals
                                .internalStartActivity(
                                    this, QrScanActivity::class.java, arrayOf()
                                )
                            finish()
                        }
                } else {
                    AnkoInternals
                        .internalStartActivity(this, QrScanActivity::class.java, arrayOf())
                    finish()
                }
            }
        }

    }

    override fun onDestroy() {
        super.onDestroy()

    }

    override fun onPause() {
        super.onPause()
        // Each pause stores true under three keys in ExtraStore, including the pause caused by
        // leaving for QrScanActivity or the settings screen.
        ExtraStore.put("isFirst", true)
        ExtraStore.put("isFirst1", true)
        ExtraStore.put("isFirst2", true)
    }

    /**
     * Each switch image takes home_switch_on or home_switch_off from its own flag. The flags and
     * images are not linked any other way, so this must run after every flag change.
     */
    fun refreshStateIcons() {
        if (cameraEnabled) {
            findViewById<AppCompatImageView>(R.id.tv_state_carme).setImageResource(R.mipmap.home_switch_on)
        } else {
            findViewById<AppCompatImageView>(R.id.tv_state_carme).setImageResource(R.mipmap.home_switch_off)
        }
        if (storageEnabled) {
            findViewById<AppCompatImageView>(R.id.tv_state_external).setImageResource(R.mipmap.home_switch_on)
        } else {
            findViewById<AppCompatImageView>(R.id.tv_state_external).setImageResource(R.mipmap.home_switch_off)
        }

        if (contactEnabled) {
            findViewById<AppCompatImageView>(R.id.tv_state_contact).setImageResource(R.mipmap.home_switch_on)
        } else {
            findViewById<AppCompatImageView>(R.id.tv_state_contact).setImageResource(R.mipmap.home_switch_off)
        }
    }

    override fun initView(savedInstanceState: Bundle?) {

        findViewById<ImageView>(R.id.iv_back).setOnClickListener {
            finish()
        }
        // apply returns StatusBarHelper itself, so setLightStatusBar runs on it after setupTopBar
        // has fitted rl_top to this activity.
        StatusBarHelper.apply {
            setupTopBar(
                this@PermissionActivity,
                findViewById<RelativeLayout>(R.id.rl_top)
            )
        }.setLightStatusBar(this)

        refreshStateIcons()
        // Each tap flips one flag and redraws all three icons. For example, one tap on the camera
        // switch from the start turns cameraEnabled false and its icon to home_switch_off.
        findViewById<AppCompatImageView>(R.id.tv_state_carme).setOnClickListener {
            cameraEnabled = !cameraEnabled
            refreshStateIcons()
        }
        findViewById<AppCompatImageView>(R.id.tv_state_external).setOnClickListener {
            storageEnabled = !storageEnabled
            refreshStateIcons()
        }
        findViewById<AppCompatImageView>(R.id.tv_state_contact).setOnClickListener {
            contactEnabled = !contactEnabled
            refreshStateIcons()
        }
        ClickHelper.setOnClick(
            findViewById<AppCompatTextView>(R.id.tv_send),
            object : ClickHelper.Callback {
                override fun onClick() {
                    // When camera or storage is switched off, a message is shown, but the code
                    // goes on to the request chain below either way. Of the three flags, only the
                    // contacts flag chooses the branch.
                    if (!isCameraEnabled || !isStorageEnabled) {
                        MessageHelper.show("\u8bf7\u5f00\u542f\u5fc5\u987b\u6743\u9650\uff0c\u5426\u5219\u63a5\u6536\u65e0\u6cd5\u8fdb\u884c")
                    }
                    // With contacts on, the requests nest so each starts only in the previous
                    // one's callback: contacts (1), storage (2), then camera (4). After that,
                    // QrScanActivity opens and this screen finishes.
                    if (isContactEnabled) {
                        PermissionUtils
                            .requestPermission(
                                this@PermissionActivity, PermissionUtils
                                    .contactsPermission(), 1
                            ) {
                                PermissionUtils
                                    .requestPermission(
                                        this@PermissionActivity, PermissionUtils
                                            .storagePermission(), 2
                                    ) {
                                        PermissionUtils
                                            .requestPermission(
                                                this@PermissionActivity, PermissionUtils
                                                    .cameraPermission(), 4
                                            ) {
                                                AnkoInternals
                                                    .internalStartActivity(
                                                        this@PermissionActivity, QrScanActivity::class.java, arrayOf()
                                                    )
                                                finish()
                                            }
                                    }
                            }
                    } else {
                        // The confirm dialog must be confirmed before any request starts.
                        // Contacts stay off as chosen: storage (2), then the camera (4), before
                        // QrScanActivity opens.
                        val confirmDialog = TipsConfirmDialog(this@PermissionActivity)
                        confirmDialog.show()
                        // The listener is set just after show(). Its onConfirm runs the
                        // storage-then-camera chain.
                        confirmDialog.listener = (object : TipsConfirmDialog.ConfirmListener {
                            override fun onConfirm() {
                                PermissionUtils
                                    .requestPermission(
                                        this@PermissionActivity, PermissionUtils
                                            .storagePermission(), 2
                                    ) {
                                        PermissionUtils
                                            .requestPermission(
                                                this@PermissionActivity, PermissionUtils
                                                    .cameraPermission(), 4
                                            ) {
                                                AnkoInternals
                                                    .internalStartActivity(
                                                        this@PermissionActivity, QrScanActivity::class.java, arrayOf()
                                                    )
                                                finish()
                                            }
                                    }
                            }
                        })
                    }

                }
            })
    }

    /**
     * No data is loaded here; all wiring happens in initView.
     */
    override fun initData() {}

    override fun getLayoutId(): Int = R.layout.activity_permission


}
