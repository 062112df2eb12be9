/*
 * Serializable record of one transaction: nullable reason, date, booking and channel text, plus
 * type, amount and currency.
 */
package unnamed

import java.io.Serializable

data class TransactionHistory(val reason: String?,
                              val dateAndTime: String?,
                              val bookingId: String?,
                              val channelLog: String?,
                              val type: Int,
                              val amount: Double,
                              val currency: String) : Serializable
