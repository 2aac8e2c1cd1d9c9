/*
 * Describes one app by its label, package name, icon and a selection flag that defaults to true.
 */
package com.gm.wifi.omnipotentpsd.bean

import android.graphics.drawable.Drawable

data class AppListBean(
    var label: String? = null,
    var package_name: String? = null,
    var icon: Drawable? = null,
    var isSelect: Boolean = true

)
