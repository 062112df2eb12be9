package unnamed

/** Reply of socket calls that only report success (`startTrip`, `deny`, `driver_cancel`). */
class StatusResponse : BaseResponse() {
    /** The booking the reply is about. */
    var bookId: String? = null

    /** startTrip refused as too early (code 6): how long before pick-up a reservation may start. */
    var minStartReservation: Long? = null
}
