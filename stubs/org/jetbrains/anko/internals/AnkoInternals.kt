// Stands in for Anko's org.jetbrains.anko.internals.AnkoInternals (JetBrains Anko, no longer served by any
// registry): builds an Intent for an Activity class, puts each pair in as an extra, and starts it.
package org.jetbrains.anko.internals

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {

    @JvmStatic
    fun internalStartActivity(ctx: Context, activity: Class<out Activity>, params: Array<out Pair<String, Any?>>) {
        ctx.startActivity(createIntent(ctx, activity, params))
    }

    private fun createIntent(ctx: Context, clazz: Class<out Activity>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        // Unlike Anko, which adds no flag here, the stub adds FLAG_ACTIVITY_NEW_TASK for a
        // non-Activity Context.
        if (ctx !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        params.forEach { (key, value) -> putExtra(intent, key, value) }
        return intent
    }

    private fun putExtra(intent: Intent, key: String, value: Any?) {
        // Anko also accepts Array<String>, Array<CharSequence> and Array<Parcelable>; here they
        // throw IllegalArgumentException, where Anko throws AnkoException for unsupported types.
        when (value) {
            null -> intent.putExtra(key, null as Serializable?)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is String -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Char -> intent.putExtra(key, value)
            is Short -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            is IntArray -> intent.putExtra(key, value)
            is LongArray -> intent.putExtra(key, value)
            is FloatArray -> intent.putExtra(key, value)
            is DoubleArray -> intent.putExtra(key, value)
            is CharArray -> intent.putExtra(key, value)
            is ShortArray -> intent.putExtra(key, value)
            is BooleanArray -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("Intent extra $key has wrong type ${value.javaClass.name}")
        }
    }
}
