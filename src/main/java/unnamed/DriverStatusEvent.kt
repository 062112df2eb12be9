package unnamed

/** Bus event: the driver's duty [status] changed (1 available, 2 not available). */
class DriverStatusEvent(val status: Int)
