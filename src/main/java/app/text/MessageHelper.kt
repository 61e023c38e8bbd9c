package app.text

import android.widget.Toast
import com.uayusg.dnsmrg.AppBootstrap

/** Short messages to the user, as toasts. */
object MessageHelper {

    fun show(text: CharSequence?) {
        if (text.isNullOrEmpty()) return
        Toast.makeText(AppBootstrap.context, text, Toast.LENGTH_SHORT).show()
    }
}
