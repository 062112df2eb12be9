/*
 * Holds the "editBooking" push as mutable fields with defaults, so a reader fills only what the
 * message carries: the outer object holds one Info, and Info.dt holds the Changes. A pickup can
 * come both directly in Info and among the changed fields in dt. Nested flight, services,
 * instructions and intercity data reuse the app's own booking types.
 */
package unnamed

/** The "editBooking" push: who edited the booking and the fields that changed (null = unchanged). */
class EditBooking {
    var info: Info? = null

    class Info {
        var bookId: String = ""
        /**
         * The changed booking fields. A reader should check each field for null before overwriting
         * stored values.
         */
        var dt: Changes? = null
        var intercityInfo: IntercityInfo? = null
        var editFrom: String? = null
        var time: CancelBooking.Time? = null
        var pickup: Address2? = null
        var psgFirstName: String? = null
    }

    class Changes {
        var destination: Address2? = null
        var extraDestination: ArrayList<Address2>? = null
        var pickup: Address2? = null
        var vehicleType: String? = null
        var note: String? = null
        var pickUpTime: String? = null
        var flightNumber: String? = null
        var airline: String? = null
        var type: Int? = null
        var ident: String? = null
        var faFlightID: String? = null
        var departureTime: Long? = null
        var arrivalTime: Long? = null
        var services: ArrayList<ServiceItem>? = null
        var fare: Double? = null
        var typeRate: Int? = null
        var paymentType: Int? = null
        var promoValue: String? = null
        var paxNumber: Int? = null
        var luggageNumber: Int? = null
        var instructions: Instructions? = null
    }
}
