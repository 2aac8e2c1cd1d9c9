/*
 * Describes one item by name, path, size, icon and type; only the name and the selection flag,
 * which starts false, can change.
 */
package com.gm.wifi.omnipotentpsd.bean

import android.graphics.drawable.Drawable

data class CustomItemData(
    var name: String? = null,
    val path: String? = null,
    val size: Long = 0,
    var isSelect: Boolean = false,
    val drawable: Drawable? = null,
    val type: Int = 0
)
