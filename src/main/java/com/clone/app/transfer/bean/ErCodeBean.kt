package com.clone.app.transfer.bean

import java.io.Serializable

/**
 * What the sender shows in its QR code (as Gson JSON) and what both progress screens read: the
 * sender's Wi-Fi address, the total size and one count per type code, 1 photos, 2 videos,
 * 3 documents, 4 apps, 5 music, 6 contacts. The count accessors' names do not follow the types;
 * their order does (photoCount is type 1 … transmitCount is type 6).
 */
class ErCodeBean(
    var path: String = "",
    private val totalSize: Long = 0,
    private val photos: Int = 0,
    private val videos: Int = 0,
    private val documents: Int = 0,
    private val apps: Int = 0,
    private val musics: Int = 0,
    private val contacts: Int = 0
) : Serializable {

    fun totalBytes(): Long = totalSize

    fun photoCount(): Int = photos

    fun audioCount(): Int = videos

    fun appCount(): Int = documents

    fun videoCount(): Int = apps

    fun contactCount(): Int = musics

    fun transmitCount(): Int = contacts

    /** The sender's address: where the receiver reports its status codes. */
    fun fileIndex(): String = path
}
