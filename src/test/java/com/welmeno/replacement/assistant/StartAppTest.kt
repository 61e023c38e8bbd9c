/*
 * Checks the whole start in one test. The launcher entry resolved from the manifest must be
 * SplashActivity. Agreeing in the dialog stores the agreement, starts Koin and saves agreement
 * addresses fetched from the local server. MainActivity must start exactly five seconds into the
 * splash and show MainFragment. The server is stopped in finally, so it closes even when an
 * assertion fails.
 */
package com.welmeno.replacement.assistant

import android.content.Intent
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.text.ExtraStore
import appkit.network.base.ApiClient
import appkit.prefs.base.AgreementPrefs
import com.tellerio.admsrg.rtstjkrjgks.home.MainFragment
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.ui.splash.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import replacement.server.ReplacementServer
import java.util.concurrent.TimeUnit

/**
 * Starts the app as the launcher does, against the replacement server of stubs/: the splash, the privacy
 * dialog, the agreement addresses from the server, then the main screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {

    @Test
    fun agreeingOpensMainScreenAfterFiveSeconds() {
        // Stopping Koin first means the non-null check after agreeing shows a context started by
        // that tap.
        stopKoin()
        val server = ReplacementServer.start()
        try {
            for (id in ApiClient.baseUrls.keys) ApiClient.baseUrls[id] = server.baseUrl
            startAndAgree()
        } finally {
            server.stop()
        }
    }

    private fun startAndAgree() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val launch = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.packageName)
        // resolveActivity matches the manifest's launcher intent filter, and the !! fails the test
        // if nothing matches.
        val launcher = app.packageManager.resolveActivity(launch, 0)!!.activityInfo.name
        assertEquals(SplashActivity::class.java.name, launcher)

        val splash = Robolectric.buildActivity(SplashActivity::class.java, launch).setup().get()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
        assertTrue(AgreementPrefs.isAgreed())
        assertNotNull(GlobalContext.getOrNull())
        // Waits up to 300 × 10 ms of real time for the background fetch to store its addresses. It
        // does not fail on timeout; the assertion that follows does.
        repeat(300) { if (ExtraStore.getString("detailed_list_agreement").isEmpty()) Thread.sleep(10) }
        assertEquals("https://h5.vendor.example/protocol-config/znhjzs/privacy.html", ExtraStore.getString("privacy_agreement"))

        // At 4900 ms nothing has started yet. peek leaves the queue untouched, and 100 ms more,
        // reaching 5000 ms, starts MainActivity and finishes the splash.
        ShadowLooper.idleMainLooper(4900, TimeUnit.MILLISECONDS)
        assertNull(shadowOf(splash).peekNextStartedActivity())
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)

        // The main screen is built from the splash's own intent and must open on MainFragment.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is MainFragment)
    }
}
