/*
 * Collects feedback fields as nullable strings, except the feedback type, which defaults to one;
 * equality is by identity.
 */
package com.gm.wifi.omnipotentpsd.bean

class MRFeedbackBean {
    var appSource: String? = null
    var appVersion: String? = null
    var contactInformation: String? = null
    var content: String? = null
    var deviceId: String? = null
    var feedbackType: Int = 1
}
