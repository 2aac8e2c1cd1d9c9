package shared.tools.base.app.account

import com.gm.wifi.omnipotentpsd.utils.SpUtils

/**
 * The local account. The app keeps everything on the device, so logging out (deregistering or
 * revoking consent) clears every stored setting, consent included: the next start is a first run.
 */
object AccountManager {

    fun setLoggedIn(loggedIn: Boolean) {
        if (!loggedIn) {
            SpUtils.clear()
        }
    }
}
