package unnamed

/**
 * Bus event: a trip for the trips tabs. With [booking], a marketplace booking that was pushed (the nearby tab
 * shows it when it passes the filter); without one, the driver lost a trip (cancelled, or given to another driver).
 */
class TripEvent @JvmOverloads constructor(val booking: Booking2 = Booking2())
