package com.data.bean

/**
 * The feedback form as the server receives it (sent as JSON).
 */
class FeedbackRequest {
    var appSource: String = ""
    var appVersion: String = ""
    var deviceId: String = ""
    var content: String = ""
    var contactInformation: String = ""
    var feedbackType: Int = 1
}
