package unnamed

/** The "complete" push: the booking's ticket and whether the driver is still on shift. */
class CompleteBooking {
    var info: Info? = null

    class Info {
        var ticket: Booking? = null
        var onShift: Boolean? = null
    }
}
