package unnamed

/** Reply of socket `updateBDestination` (the driver changed the booking's destination). */
class UpdateDestinationResponse : BaseResponse()
