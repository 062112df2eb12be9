/*
 * Serializable value holding one day-of-week label with its gross and total earnings.
 */
package unnamed

import java.io.Serializable

data class Statistic(val dayOfWeek: String, val grossEarning: Float, val totalEarning: Float): Serializable
