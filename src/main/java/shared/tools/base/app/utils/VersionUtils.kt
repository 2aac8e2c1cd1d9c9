package shared.tools.base.app.utils

object VersionUtils {

    /**
     * True when [target] is a later dotted version than [current]: parts are compared as numbers
     * from the left, a missing part counts as 0 ("1.2" equals "1.2.0"), and the digits of a part
     * are read up to the first non-digit ("2-beta" is 2).
     */
    fun isNewer(current: String, target: String): Boolean {
        val a = parts(current)
        val b = parts(target)
        for (i in 0 until maxOf(a.size, b.size)) {
            val x = a.getOrElse(i) { 0L }
            val y = b.getOrElse(i) { 0L }
            if (x != y) {
                return y > x
            }
        }
        return false
    }

    private fun parts(version: String): List<Long> =
        version.trim().removePrefix("V").removePrefix("v").split('.').map { part ->
            part.trim().takeWhile { it.isDigit() }.take(18).toLongOrNull() ?: 0L
        }
}
