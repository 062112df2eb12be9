package unnamed

/** The "newAssignedTrip"/"assignedTripToAnother" pushes: the trip concerned. */
class TripModel {
    var trip: Trip? = null
}
