/*
 * Every read below goes through the private query helper, which runs one ContentResolver query and
 * passes each cursor row to a lambda that builds an item and appends it to a new list. Nothing is
 * cached between calls, so each property read or documents call repeats a full provider scan. A
 * refused permission gives an empty list, not an exception. Rows with no file path, or for
 * contacts no number, are skipped.
 */
package com.tellerio.admsrg.rtstjkrjgks.fiseflrg

import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.provider.ContactsContract
import android.provider.MediaStore
import app.media.report.stats.bean.DocumentItem
import app.media.report.stats.bean.MediaItem
import app.media.report.stats.bean.MusicItem
import app.media.report.stats.model.ContactItem
import java.io.File

/**
 * Reads what the sender can choose from the phone's content providers: photos, videos and music
 * from MediaStore, documents from MediaStore's file table, contacts from the contacts provider.
 * Each read queries anew, newest first for media.
 */
class FileScanner private constructor(private val context: Context) {

    /**
     * Reading this property twice runs two queries and returns two separate lists.
     */
    val photos: MutableList<MediaItem>
        get() = queryMedia(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

    val videos: MutableList<MediaItem>
        get() = queryMedia(MediaStore.Video.Media.EXTERNAL_CONTENT_URI)

    val musics: MutableList<MusicItem>
        get() {
            val list = mutableListOf<MusicItem>()
            // The selection keeps only rows whose IS_MUSIC flag is not "0"; cursor columns are
            // read by projection index: 0 path, 1 size, 2 title.
            query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.TITLE),
                "${MediaStore.Audio.Media.IS_MUSIC} != ?", arrayOf("0"),
                "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
            ) { c ->
                val path = c.getString(0) ?: return@query
                val title = c.getString(2)
                // An empty or null title falls back to the file name, e.g. "/sdcard/Music/a.mp3"
                // shows as "a.mp3".
                list.add(MusicItem(path, if (title.isNullOrEmpty()) File(path).name else title, c.getLong(1)))
            }
            return list
        }

    /** The phone's contacts with a number, by name. */
    val contacts: MutableList<ContactItem>
        get() {
            val list = mutableListOf<ContactItem>()
            query(
                ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                arrayOf(
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER
                ),
                null, null, "${ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME} ASC"
            ) { c ->
                val phone = c.getString(1) ?: return@query
                // A contact with no display name is listed under its number, so the row still has
                // a label.
                list.add(ContactItem(c.getString(0) ?: phone, phone))
            }
            return list
        }

    /**
     * Documents (pdf, Word, Excel, PowerPoint, text) known to MediaStore, newest first; at most
     * [limit] of them, or all of them when [limit] is 0.
     */
    fun documents(limit: Int): List<DocumentItem> {
        val list = mutableListOf<DocumentItem>()
        // One placeholder per MIME type: the eight types give "?,?,?,?,?,?,?,?", bound in order to
        // DOCUMENT_TYPES.
        val marks = DOCUMENT_TYPES.joinToString(",") { "?" }
        // After the limit is reached, the remaining rows are still walked but not added: limit 3
        // over 10 matches keeps the 3 newest. A negative limit acts like 0 and keeps all.
        query(
            MediaStore.Files.getContentUri("external"),
            arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.DISPLAY_NAME),
            "${MediaStore.MediaColumns.MIME_TYPE} IN ($marks)", DOCUMENT_TYPES,
            "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        ) { c ->
            if (limit > 0 && list.size >= limit) return@query
            val path = c.getString(0) ?: return@query
            val name = c.getString(2)
            // Same fallback as music: a missing display name becomes the last path segment.
            list.add(DocumentItem(path, if (name.isNullOrEmpty()) File(path).name else name, c.getLong(1)))
        }
        return list
    }

    /**
     * Shared by photos and videos; only the path and size columns are read.
     */
    private fun queryMedia(uri: Uri): MutableList<MediaItem> {
        val list = mutableListOf<MediaItem>()
        query(
            uri, arrayOf(MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.SIZE),
            null, null, "${MediaStore.MediaColumns.DATE_MODIFIED} DESC"
        ) { c ->
            val path = c.getString(0) ?: return@query
            list.add(MediaItem(path, c.getLong(1)))
        }
        return list
    }

    private fun query(
        uri: Uri, projection: Array<String>, selection: String?, args: Array<String>?, order: String?,
        row: (Cursor) -> Unit
    ) {
        // A null cursor and a SecurityException both end here with no rows and nothing to close.
        val cursor = try {
            context.contentResolver.query(uri, projection, selection, args, order)
        } catch (e: SecurityException) {
            // Permission refused: nothing to list.
            null
        } ?: return
        // use closes the cursor even if a row lambda throws.
        cursor.use { while (it.moveToNext()) row(it) }
    }

    companion object {
        private val DOCUMENT_TYPES = arrayOf(
            "application/pdf",
            "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
            "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet",
            "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation",
            "text/plain"
        )

        /**
         * Keeps the application context rather than the caller's, so a kept scanner holds no
         * activity; each call builds a new scanner.
         */
        fun getInstance(context: Context): FileScanner = FileScanner(context.applicationContext)
    }
}
