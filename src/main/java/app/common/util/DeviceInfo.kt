package app.common.util

import app.text.ExtraStore
import java.util.UUID

/**
 * The id this installation sends with its feedback: created once and kept in the app's storage.
 */
object DeviceInfo {
    private const val KEY_DEVICE_ID = "device_id"

    fun getDeviceId(): String {
        var id = ExtraStore.getString(KEY_DEVICE_ID)
        if (StringUtils.isBlank(id)) {
            id = UUID.randomUUID().toString()
            ExtraStore.putString(KEY_DEVICE_ID, id)
        }
        return id
    }
}
