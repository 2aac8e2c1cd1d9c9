package quabenia.app.module.core.ui.wifi.scan

/**
 * Callback that receives a single permission name as a string.
 */
interface OnPermissionListener {
    fun onPermission(permission: String)
}
