// Stands in for the obfuscated copy of Anko's intent helpers that the app was built with (Anko is no longer
// served by any registry). Names are kept as the callers write them: it starts an Activity with each pair
// as an extra.
package u30b9ud658u30b9ub3c4ud658.ub3c4ud658u30c3u30a2ub3c4.u30a2u30a2u30c3ub3c4.ub3c4ud658ud658ub3c4uad50ud658uad50u30b9

import android.app.Activity
import android.content.Context
import org.jetbrains.anko.internals.AnkoInternals

object u30a2u30a2u30c3ub3c4 {

    /** Starts [activity] from [ctx] with each pair of [params] as an extra. */
    @JvmStatic
    fun ス도ッアッ(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        AnkoInternals.internalStartActivity(ctx, activity, params)
    }
}
