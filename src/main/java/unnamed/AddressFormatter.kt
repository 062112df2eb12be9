package unnamed

/** The one-line address of a pick-up or destination, as the screens show it and the booking table stores it. */
object AddressFormatter {

    /** Its full address, or else its short address and sub-address joined. */
    @JvmStatic
    fun format(location: Address2): String {
        val full = location.address
        if (!full.isNullOrBlank()) return full
        return listOfNotNull(location.shortAddress(0), location.subAddress(0))
            .filter { it.isNotBlank() }
            .joinToString(", ")
    }
}
