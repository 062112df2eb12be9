/*
 * Serializable fare amounts that default to 0.0, with order defaulting to 0; toString names every
 * field.
 */
package unnamed

import java.io.Serializable

data class FareBreakdown(
	val total: Double = 0.0,
	val deliveryFee: Double = 0.0,
	val tax: Double = 0.0,
	val subTotal: Double = 0.0,
	val techFee: Double = 0.0,
	val order: Int = 0
) : Serializable {
	override fun toString(): String =
		"FareBreakdown(total=$total, deliveryFee=$deliveryFee, tax=$tax, subTotal=$subTotal, techFee=$techFee, order=$order)"
}
