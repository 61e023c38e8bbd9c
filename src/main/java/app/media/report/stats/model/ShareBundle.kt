package app.media.report.stats.model

import app.media.report.stats.bean.MusicItem
import app.media.report.stats.bean.DocumentItem
import app.media.report.stats.bean.MediaItem

/**
 * Each list is nullable and defaults to null, so a missing category differs from an empty one.
 * contactList holds ContactItem name and phone entries.
 */
data class ShareBundle(
    var type: Int = 1,
    var photoList: List<MediaItem>? = null,
    var videoList: List<MediaItem>? = null,
    var documentsList: List<DocumentItem>? = null,
    var appList: List<AppInfo>? = null,
    var audioList: List<MusicItem>? = null,
    var contactList: List<ContactItem>? = null,
) {

    override fun toString(): String {
        return "KFSJEGGSFYC(type=$type, photoList=$photoList, videoList=$videoList, documentsList=$documentsList, appList=$appList, audioList=$audioList, contactList=$contactList)"
    }
}
