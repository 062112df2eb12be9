package unnamed

import java.math.BigDecimal
import java.math.RoundingMode

/** Rounding of money values to a number of decimal places. */
object MathUtils {
    /** Half-up rounding to [digits] places (2.345 -> 2.35). */
    @JvmStatic
    fun round(value: Double, digits: Int): Double = roundWithMode(value, digits, "round")

    /**
     * Rounding by a fleet currency rule's mode: "up" (towards +infinity), "down" (towards -infinity), anything
     * else (the default "round") half-up.
     */
    @JvmStatic
    fun roundWithMode(value: Double, digits: Int, mode: String?): Double {
        if (value.isNaN() || value.isInfinite()) return value
        val rounding = when (mode?.lowercase()) {
            "up" -> RoundingMode.CEILING
            "down" -> RoundingMode.FLOOR
            else -> RoundingMode.HALF_UP
        }
        return BigDecimal.valueOf(value).setScale(digits.coerceAtLeast(0), rounding).toDouble()
    }
}
