package com.gm.wifi.omnipotentpsd.bean

/**
 * Body of the update-config request: which app and channel ask, and for which config entry.
 */
class MRUpdateRequest {
    var appSource: String? = null
    var channelName: String? = null
    var configKey: String? = null
}
