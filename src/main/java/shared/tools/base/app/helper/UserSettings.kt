package shared.tools.base.app.helper

import com.gm.wifi.omnipotentpsd.utils.SpUtils

/**
 * The user's switch on the mine screen, kept in the stored settings. Off until turned on.
 */
class UserSettings private constructor() {

    val isChecked: Boolean
        get() = SpUtils.getBoolean(KEY_CHECKED, false)

    fun setChecked(checked: Boolean) {
        SpUtils.put(KEY_CHECKED, checked)
    }

    companion object {
        private const val KEY_CHECKED = "user_settings_checked"
        private val instance = UserSettings()

        @JvmStatic
        fun get(): UserSettings = instance
    }
}
