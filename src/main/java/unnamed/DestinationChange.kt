package unnamed

/** A booking's destination (or extra destinations) changed, with the new estimate. */
class DestinationChange {
    var bookId: String = ""
    var destination: Address2? = null
    var extraDestination: ArrayList<Address2>? = null
    var estimate: Estimate? = null

    class Estimate {
        var fare: Fare? = null
    }

    class Fare {
        var etaFare: Double? = null
        var typeRate: Int? = null
    }
}
