package unnamed

/** The "cancel" push: who cancelled which booking, and whether the driver is still on shift. */
class CancelBooking {
    var info: Info? = null

    class Info {
        var bookId: String = ""
        var onShift: Boolean? = null
        var canceller: String? = null
        var intercityInfo: IntercityInfo? = null
        var time: Time? = null
        var pickup: Address2? = null
    }

    class Time {
        var pickUpTime: String? = null
    }
}
