package unnamed

/** The "flightNotification" push: a flight event of a booking (FlightAware event code and text). */
class FlightNoticeModel {
    var bookId: String = ""
    var eventcode: String? = null
    var long_desc: String? = null
    var airline: String? = null
}
