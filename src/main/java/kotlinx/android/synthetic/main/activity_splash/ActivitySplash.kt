// The view accessor that the old kotlin-android-extensions compiler plugin generated for layout
// activity_splash (the plugin is gone from current Kotlin), written out by hand.
package kotlinx.android.synthetic.main.activity_splash

import android.app.Activity
import com.airbnb.lottie.LottieAnimationView
import com.welmeno.replacement.assistant.R

val Activity.iv_ani: LottieAnimationView
    get() = findViewById(R.id.iv_ani)
