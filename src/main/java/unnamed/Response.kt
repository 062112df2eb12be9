/*
 * Serializable earnings summary: a required list of Statistic entries plus optional totals, all
 * held as strings that default to null.
 */
package unnamed

import java.io.Serializable

data class Response(
        val statistics: List<Statistic>,
        val driverDeduction: String? = null,
        val totalRides: String? = null,
        val totalCash: String? = null,
        val tip: String? = null,
        val ridePayments: String? = null,
        val tipAfterCompleted: String? = null,
        val grossEarning: String? = null,
        val netEarning: String? = null,
        val transactionFee: String? = null,
        val referralEarning: String? = null,
        val totalEarning: String? = null) : Serializable
