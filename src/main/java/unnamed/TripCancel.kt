package unnamed

/** The "cancelTripByOperator"/"cancelTripByTimeout" pushes: the trip, parsed from the push data. */
class TripCancel {
    var trip: Trip? = null
}
