/*
 * Holds a label plus completion and scan flags, both defaulting to true.
 */
package com.gm.wifi.omnipotentpsd.bean

data class BatteryProtectBean(
    var label: String? = null,
    var isComplete: Boolean = true,
    var isScan: Boolean = true
)
