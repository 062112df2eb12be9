package unnamed

/** Reply of socket `setVehicle` (the driver picked a vehicle). */
class SetVehicleResponse : BaseResponse()
