package app.media.report.stats.helper

import android.content.ContentResolver
import android.content.ContentValues
import android.content.ContentUris
import android.content.Context
import android.net.Uri
import android.provider.ContactsContract
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Received contacts. With the contacts permission they go straight into the phone's contacts;
 * without it each is kept as a record (a small file with the number, and the name) until the
 * permission is granted and the result screen hands each record to [deleteFile].
 */
object ContactRecords {

    class Record(val uri: Uri, val name: String)

    private val records = CopyOnWriteArrayList<Record>()

    fun getRecords(): MutableList<Record> = records

    /** Saves the contact kept at [uri] under [name] into the phone's contacts, then deletes its file. */
    fun deleteFile(resolver: ContentResolver, uri: Uri, name: String) {
        val file = File(uri.path ?: return)
        if (!file.exists()) return
        insertContact(resolver, name, file.readText())
        file.delete()
    }

    /** Adds one contact with [name] and [phone] to the phone's contacts. */
    internal fun insertContact(resolver: ContentResolver, name: String, phone: String) {
        val rawContact = resolver.insert(ContactsContract.RawContacts.CONTENT_URI, ContentValues()) ?: return
        val id = ContentUris.parseId(rawContact)
        resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, id)
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME, name)
        })
        resolver.insert(ContactsContract.Data.CONTENT_URI, ContentValues().apply {
            put(ContactsContract.Data.RAW_CONTACT_ID, id)
            put(ContactsContract.Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
            put(ContactsContract.CommonDataKinds.Phone.NUMBER, phone)
            put(ContactsContract.CommonDataKinds.Phone.TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE)
        })
    }

    /** Keeps a contact that cannot be saved yet as a record. */
    internal fun keepRecord(context: Context, name: String, phone: String) {
        val dir = File(context.filesDir, "received_contacts")
        dir.mkdirs()
        val file = File.createTempFile("contact", ".txt", dir)
        file.writeText(phone)
        records.add(Record(Uri.fromFile(file), name))
    }
}
