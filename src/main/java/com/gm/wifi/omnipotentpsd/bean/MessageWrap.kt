package com.gm.wifi.omnipotentpsd.bean

/**
 * EventBus event; type names what happened, for example "update_net_speed".
 */
class MessageWrap(val type: String)
