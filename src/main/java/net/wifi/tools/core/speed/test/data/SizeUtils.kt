package net.wifi.tools.core.speed.test.data

import java.util.Locale

/**
 * Turns the speed test's byte rates into the numbers the screen shows.
 */
object SizeUtils {

    /**
     * A converted speed; value is in megabits per second.
     */
    class SpeedValue(val value: Double)

    /**
     * Converts a rate in bytes per second to megabits per second: 1,250,000 B/s is 10 Mbps.
     */
    fun formartkbSize(bytesPerSecond: Long): SpeedValue = SpeedValue(bytesPerSecond * 8 / 1_000_000.0)

    /**
     * Two decimals with a dot, whatever the device locale, so the text parses back as a number.
     */
    fun formatDouble(value: Double): String = String.format(Locale.US, "%.2f", value)
}
