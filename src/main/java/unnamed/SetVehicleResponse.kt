package unnamed

/** Reply of socket `setVehicle` (the driver picked a vehicle): the vehicle now in use. */
class SetVehicleResponse : BaseResponse() {
    var response: Vehicle? = null

    val vehicle: Vehicle? get() = response
}
