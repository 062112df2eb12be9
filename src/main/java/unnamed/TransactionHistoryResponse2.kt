/*
 * Serializable wrapper holding a list of transaction history entries.
 */
package unnamed

import java.io.Serializable

data class TransactionHistoryResponse2(
    val list: List<TransactionHistory>
) : Serializable {
    override fun toString(): String = "TransactionHistoryResponse(list=$list)"
}
