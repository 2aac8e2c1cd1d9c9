package net.wifi.tools.core.speed.test.data.entity

/**
 * The results of one speed test run: latency in ms (-1 when it failed), the highest and the
 * final download rate in bytes per second.
 */
class WasteEntry {
    private var ping = 0L
    private var maxSpeed = 0L
    private var finalSpeed = 0L

    fun setPing(ping: Long) {
        this.ping = ping
    }

    fun getMaxSpeed(): Long = maxSpeed

    fun setMaxSpeed(maxSpeed: Long) {
        this.maxSpeed = maxSpeed
    }

    fun setFinalSpeed(finalSpeed: Long) {
        this.finalSpeed = finalSpeed
    }
}
