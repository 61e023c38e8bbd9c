package com.uayusg.dnsmrg

import android.app.Application
import android.content.Context
import appkit.prefs.base.AgreementPrefs
import com.logic.viewmodel.FeedbackViewModel
import org.koin.android.ext.koin.androidContext
import org.koin.androidx.viewmodel.dsl.viewModel
import org.koin.core.context.startKoin
import org.koin.core.context.stopKoin
import org.koin.dsl.module

/**
 * The application. Its context is reachable from anywhere through [context]; the services that
 * may only start after the user agreed to the privacy policy start in [init].
 */
class AppBootstrap : Application() {

    private var initialized = false

    override fun onCreate() {
        super.onCreate()
        app = this
        context = applicationContext
        // Consent given on an earlier launch: start the services now, the splash will not ask.
        if (AgreementPrefs.isAgreed()) {
            init()
        }
    }

    /** Starts Koin with the view models, once per application. */
    fun init() {
        if (initialized) return
        initialized = true
        // A Koin left by an earlier Application of this process (only tests create several) is
        // replaced by this one's.
        stopKoin()
        startKoin {
            androidContext(this@AppBootstrap)
            modules(module {
                viewModel { FeedbackViewModel() }
            })
        }
    }

    companion object {
        lateinit var context: Context
            private set

        private lateinit var app: AppBootstrap

        fun instance(): AppBootstrap = app
    }
}
