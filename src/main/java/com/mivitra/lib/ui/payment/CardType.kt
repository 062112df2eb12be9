// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: the card brands the card form recognises by number prefix, with their number lengths, the
// digit grouping shown while typing and the length of their security code.
package com.mivitra.lib.ui.payment

enum class CardType(
    prefix: String,
    val minCardLength: Int,
    val maxCardLength: Int,
    val securityCodeLength: Int,
    /** The usual length: a valid number this long counts as complete. */
    val fullLength: Int = 16,
    /** Digits per group as shown, e.g. 4-4-4-4; Amex 4-6-5. */
    val groups: IntArray = intArrayOf(4, 4, 4, 4, 3)
) {
    VISA("^4", 13, 19, 3),
    MASTERCARD("^(5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)", 16, 16, 3),
    AMEX("^3[47]", 15, 15, 4, 15, intArrayOf(4, 6, 5)),
    DISCOVER("^(6011|65|64[4-9]|622)", 16, 19, 3),
    DINERS_CLUB("^(36|38|30[0-5])", 14, 19, 3, 14, intArrayOf(4, 6, 9)),
    JCB("^35", 16, 19, 3),
    UNIONPAY("^62", 16, 19, 3),
    MAESTRO("^(5018|5020|5038|5[6-9]|6020|6304|6703|6759|676[1-3])", 12, 19, 3),
    UNKNOWN("", 12, 19, 3),
    EMPTY("", 0, 0, 3, 0);

    private val pattern = if (prefix.isEmpty()) null else Regex(prefix)

    /** Length, known brand and Luhn checksum. */
    fun validate(cardNumber: String): Boolean {
        if (this == EMPTY || this == UNKNOWN) return false
        if (cardNumber.length !in minCardLength..maxCardLength || !cardNumber.all { it.isDigit() }) return false
        return luhn(cardNumber)
    }

    companion object {
        /** The brand of a (partly typed) number: EMPTY for "", UNKNOWN when no prefix matches. */
        @JvmStatic
        fun forCardNumber(cardNumber: String): CardType {
            if (cardNumber.isEmpty()) return EMPTY
            return values().firstOrNull { it.pattern?.containsMatchIn(cardNumber) == true } ?: UNKNOWN
        }

        @JvmStatic
        fun luhn(number: String): Boolean {
            var sum = 0
            var double = false
            for (i in number.length - 1 downTo 0) {
                var d = number[i] - '0'
                if (double) {
                    d *= 2
                    if (d > 9) d -= 9
                }
                sum += d
                double = !double
            }
            return number.isNotEmpty() && sum % 10 == 0
        }
    }
}
