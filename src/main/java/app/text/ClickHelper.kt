package app.text

import android.view.View

/** Binds a click on a view to a callback. */
object ClickHelper {

    fun interface Callback {
        fun onClick()
    }

    fun setOnClick(view: View, callback: Callback) {
        view.setOnClickListener { callback.onClick() }
    }
}
