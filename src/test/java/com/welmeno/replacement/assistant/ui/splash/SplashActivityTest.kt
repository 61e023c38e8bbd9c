/*
 * Drives the splash screen under Robolectric against a local ReplacementServer and checks three
 * paths: the consent dialog refused, consent already stored, and agreement links chosen by channel
 * or kept after a failed fetch. setUp clears any running Koin context and points every ApiClient
 * base URL at the local server, and tearDown stops that server. The tests advance the main looper
 * by whole seconds before checking what was started, so a delayed start has time to run.
 */
package com.welmeno.replacement.assistant.ui.splash

import android.os.Bundle
import android.view.View
import androidx.test.core.app.ApplicationProvider
import app.text.ExtraStore
import appkit.network.base.ApiClient
import appkit.prefs.base.AgreementPrefs
import com.tordabex.main.MainActivity
import com.welmeno.replacement.assistant.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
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

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    private lateinit var server: ReplacementServer

    @Before
    fun setUp() {
        // Koin may still be running from an earlier test, and the refusal test asserts
        // GlobalContext is null, so it must be cleared before any activity starts.
        stopKoin()
        server = ReplacementServer.start()
        // Each base URL id is redirected in place, so requests made through ApiClient reach the
        // local server; the map is shared state and keeps this value after the test.
        for (id in ApiClient.baseUrls.keys) ApiClient.baseUrls[id] = server.baseUrl
    }

    @After
    fun tearDown() {
        server.stop()
    }

    @Test
    fun disagreeingFinishesWithoutStartingAnything() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // The splash shows its consent dialog on setup, and clicking the disagree view takes the
        // refusal path.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_disagree).performClick()

        assertTrue(splash.isFinishing)
        assertFalse(AgreementPrefs.isAgreed())
        // Koin is still unstarted after a refusal, so nothing past consent was set up.
        assertNull(GlobalContext.getOrNull())
        // Six seconds is more than the five the stored-consent test waits, so any delayed start
        // would already have happened.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertNull(shadowOf(splash).nextStartedActivity)
    }

    /** Also stores the agreement list of the server (types 1, 2, 7, 8) and the key service's keys. */
    @Test
    fun storedConsentGoesOnWithoutTheDialog() {
        AgreementPrefs.setAgreed(true)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        // With consent already stored, no dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog())
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS)
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)

        // The links arrive asynchronously, so this waits for them: up to 300 polls of 10 ms, about
        // three seconds, until the detailed-list key is no longer empty.
        repeat(300) { if (ExtraStore.getString("detailed_list_agreement").isEmpty()) Thread.sleep(10) }
        val base = "https://h5.vendor.example/protocol-config/znhjzs/"
        assertEquals(base + "privacy.html", ExtraStore.getString("privacy_agreement"))
        assertEquals(base + "user.html", ExtraStore.getString("user_agreement"))
        assertEquals(base + "sdk-list.html", ExtraStore.getString("sdk_list_agreement"))
        assertEquals(base + "detailed-list.html", ExtraStore.getString("detailed_list_agreement"))
        assertEquals("local-zijie-ak", ExtraStore.getString("huoshan_ak"))
        assertEquals("local-zijie-sk", ExtraStore.getString("huoshan_sk"))
    }

    /** Channel "baidu" stores the fixed four without asking; a failed fetch leaves what was stored. */
    @Test
    fun agreementsByChannelAndAfterAFailedFetch() {
        AgreementPrefs.setAgreed(true)
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        // Robolectric's package info is mutable, so setting its metaData makes the app read a
        // CHANNEL of "baidu" when the next splash starts.
        val info = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo!!
        info.metaData = Bundle().apply { putString("CHANNEL", "baidu") }
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // For this channel the links are written during setup without a request, so no wait is
        // needed.
        assertTrue(ExtraStore.getString("privacy_agreement").endsWith("a87cd0919ecf4751b3e09f8fe9ffd45d.html"))

        // Clearing the channel and stopping the server makes the next splash try a fetch that
        // fails.
        info.metaData = null
        server.stop()
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // The sleep lets the failed background fetch finish, and idling the looper runs anything
        // it posted back, before the test checks that the stored link is unchanged.
        Thread.sleep(500)
        ShadowLooper.idleMainLooper()
        assertTrue(ExtraStore.getString("privacy_agreement").endsWith("a87cd0919ecf4751b3e09f8fe9ffd45d.html"))
    }
}
