package common.base.module.app.agreement

import com.gm.wifi.omnipotentpsd.utils.SpUtils

/**
 * Whether the user has accepted the privacy policy and user agreement.
 */
object AgreementStore {
    private const val KEY_ACCEPTED = "agreement_accepted"

    fun isAccepted(): Boolean = SpUtils.getBoolean(KEY_ACCEPTED, false)

    fun setAccepted(accepted: Boolean) {
        SpUtils.put(KEY_ACCEPTED, accepted)
    }
}
