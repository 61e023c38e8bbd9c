package app.text

import android.app.Activity
import android.view.View
import com.gyf.immersionbar.ImmersionBar

/** The status bar of a screen, through ImmersionBar. */
object StatusBarHelper {

    /** Keeps the screen's own top bar below the (transparent) status bar. */
    fun setupTopBar(activity: Activity, topBar: View) {
        ImmersionBar.setTitleBar(activity, topBar)
    }

    /** A transparent status bar with dark icons and text ([dark] = true) or light ones. */
    fun setLightStatusBar(activity: Activity, dark: Boolean = true) {
        ImmersionBar.with(activity)
            .transparentStatusBar()
            .statusBarDarkFont(dark)
            .init()
    }
}
