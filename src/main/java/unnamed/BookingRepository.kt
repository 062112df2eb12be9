/*
 * Declares the reads and writes that the repository needs from the local store: bookings by
 * booking id, trips by trip id, booking messages and notes, the driver's profile and token, and
 * vehicle and queue settings. Lookups such as getBook, getTrip and getDriverInfo return nullable
 * types, so callers must handle a missing record.
 */
package unnamed

/**
 * What the app's local store keeps about bookings, trips, the driver and the vehicle, as the repository sees
 * it. [DriverPersistentStore] is the implementation.
 */
interface BookingRepository {
    fun getAccessToken(): String?

    fun getBooks(): List<Booking2>?

    fun clearDriverInfo()

    fun saveReceipt(receipt: Booking)

    fun updateVehicleStatus(enabled: Boolean, message: String?, vehicleId: String?)

    fun getRvsState(): Int

    fun deleteTrip(tripId: String)

    fun saveTrip(trip: Trip)

    fun isShowingBanner(): Boolean

    /**
     * Returns the trip's Booking2 rows, not Trip objects; the list itself may be null.
     */
    fun getTripsByStatus(tripId: String, status: Trip.TripStatus): List<Booking2>?

    fun setBookIndex(bookId: String, index: Int)

    /**
     * Takes the status as a plain Int, unlike getTripsByStatus, which takes Trip.TripStatus.
     */
    fun hasTripStatus(tripId: String, status: Int): Boolean

    fun setRvsEnabled(enabled: Boolean)

    fun saveBook(book: Booking2)

    fun getTrip(id: String): Trip?

    fun setVehicleIndex(index: Int)

    fun resetDriver()

    fun getKey(): String?

    fun deleteBook(referenceId: String)

    fun isCardLinked(): Boolean

    fun saveMessage(message: Message, bookId: String)

    fun getBook(referenceId: String): Booking2?

    fun getCurrentCount(): Int

    fun updateTrip(trip: Trip)

    fun hasVehicleType(vehicleType: String?): Boolean

    fun setVehicleInfo(info: QueueInfo?)

    fun isFaceMaskRequired(): Boolean

    fun addBooking(book: Booking2): Boolean

    fun setBookRange(bookId: String, start: Int, end: Int)

    fun updateNote(bookId: String, note: String)

    fun getDriverInfo(): Balance2?

    fun setVehicleEnabled(status: Boolean)
}
