/*
 * Holds a label and a completion flag, which starts out true.
 */
package com.gm.wifi.omnipotentpsd.bean

data class AntifraudBean  (
    var label: String? = null,
    var isComplete: Boolean = true
)
