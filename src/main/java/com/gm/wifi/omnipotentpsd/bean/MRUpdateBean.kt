package com.gm.wifi.omnipotentpsd.bean

/**
 * The data of the update-config answer. configValue is itself a JSON string, read into
 * [MRUpdateInfoBean]; status 1 means the entry is in force.
 */
class MRUpdateBean {
    var status: Int? = null
    var configValue: String? = null
}
