/*
 * Carries a single integer view type, which defaults to one.
 */
package com.gm.wifi.omnipotentpsd.bean

data class BannerBean(
    var viewType: Int = 1
)
