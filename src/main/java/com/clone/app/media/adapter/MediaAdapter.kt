package com.clone.app.media.adapter

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.widget.ImageView
import app.media.report.stats.bean.MediaItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.welmeno.replacement.assistant.R
import java.io.File

/** The media picker's grid: a thumbnail (or the file name when none can be read) and the check mark. */
class MediaAdapter(val activity: Activity) : BaseQuickAdapter<MediaItem, BaseViewHolder>(R.layout.item_media) {

    override fun convert(holder: BaseViewHolder, item: MediaItem) {
        val thumbnail = thumbnail(item.path)
        holder.getView<ImageView>(R.id.iv_media).setImageBitmap(thumbnail)
        holder.setText(R.id.tv_name, if (thumbnail == null) File(item.path).name else "")
        holder.setImageResource(R.id.iv_select, if (item.isSelected) R.drawable.ic_selected else R.drawable.ic_unselected)
    }

    /** The picture scaled down by powers of two to about the cell's size; null for videos and unreadable files. */
    private fun thumbnail(path: String): Bitmap? {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(path, bounds)
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) return null
        var sample = 1
        while (minOf(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMBNAIL_SIZE) sample *= 2
        return BitmapFactory.decodeFile(path, BitmapFactory.Options().apply { inSampleSize = sample })
    }

    companion object {
        private const val THUMBNAIL_SIZE = 200
    }
}
