// Stands in for the obfuscated copy of Anko's view property helpers that the app was built with (Anko is no
// longer served by any registry). Names are kept as the callers write them.
package u30b9ud658u30b9ub3c4ud658.ub3c4ud658u30c3u30a2ub3c4.u30a2u30a2u30c3ub3c4

import android.view.View

object ud658u30b9u30c3uad50u30b9u30c3uad50_2 {

    /** Sets the view's background colour. */
    @JvmStatic
    fun アアッ도(view: View, color: Int) {
        view.setBackgroundColor(color)
    }
}
