package com.gm.wifi.omnipotentpsd.bean

/**
 * The version details held in [MRUpdateBean.configValue]. mustUpdate is 1 for a forced update,
 * 0 otherwise; every field is null when the JSON leaves it out.
 */
class MRUpdateInfoBean {
    var versionId: String? = null
    var versionBody: String? = null
    var downloadUrl: String? = null
    var mustUpdate: Int? = null
}
