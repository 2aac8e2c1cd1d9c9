/*
 * Carries a single integer type, which defaults to zero when omitted.
 */
package com.gm.wifi.omnipotentpsd.bean

data class BannerUpdate(
    var type: Int = 0
)
