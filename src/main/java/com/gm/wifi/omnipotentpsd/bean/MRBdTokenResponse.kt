/*
 * Holds a single nullable access token, which stays null until assigned.
 */
package com.gm.wifi.omnipotentpsd.bean

class MRBdTokenResponse {
    var access_token: String? = null
}
