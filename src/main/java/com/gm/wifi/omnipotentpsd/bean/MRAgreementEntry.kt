/*
 * Mutable holder for an agreement's source, channel, type and URL; as a plain class, it compares
 * by identity.
 */
package com.gm.wifi.omnipotentpsd.bean

class MRAgreementEntry {
    var appSource: String? = null
    var channel: String? = null
    var protocolType: Int? = null
    var protocolUrl: String? = null
}
