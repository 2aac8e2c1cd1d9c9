/*
 * Holds a label and a completion flag, which defaults to true.
 */
package com.gm.wifi.omnipotentpsd.bean

data class CustomBean(
    var label: String? = null,
    var isComplete: Boolean = true
)
