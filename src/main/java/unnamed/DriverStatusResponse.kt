package unnamed

/** Bus event: the driver's operation state (vehicle, queue, car hailing) came from the server. */
class DriverStatusResponse(val profile: ProfileInfo? = null)
