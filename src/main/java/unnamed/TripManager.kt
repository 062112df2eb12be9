/*
 * Stores Trip objects in the Trip table of an SQLCipher database that every method receives from
 * its caller. values turns a trip into a row, storing estimate and bookings as Gson JSON text, and
 * read turns a cursor row back into a trip. All reads go through query, which maps every result
 * row with read. Writes match rows on tripId, and saveTrip chooses between update and insert by
 * the number of rows the update touched.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import net.sqlcipher.database.SQLiteDatabase

/** The driver's intercity trips, table Trip (one row per tripId; its bookings as a JSON array). */
object TripManager {
    /**
     * One Gson instance serves every method for both writing and reading the estimate and bookings
     * JSON.
     */
    private val gson = Gson()

    private fun values(trip: Trip): ContentValues {
        val v = ContentValues()
        v.put("tripId", trip.tripId)
        v.put("tripType", trip.tripType)
        v.put("routeNumber", trip.routeNumber)
        v.put("status", trip.status)
        // A null estimate is stored as NULL and read back as null instead of as an empty Estimate.
        v.put("estimate", trip.estimate?.let { gson.toJson(it) })
        v.put("realTrip", trip.realTrip)
        v.put("driverId", trip.driverId)
        v.put("routeFromZoneName", trip.routeFromZoneName)
        v.put("routeToZoneName", trip.routeToZoneName)
        v.put("pickupTime", trip.pickupTime)
        v.put("routeFromZoneId", trip.routeFromZoneId)
        v.put("routeToZoneId", trip.routeToZoneId)
        v.put("route", trip.route)
        v.put("startTime", trip.startTime)
        v.put("seats", trip.seats)
        v.put("luggage", trip.luggage)
        v.put("bookedSeats", trip.bookedSeats)
        v.put("requiredSeats", trip.requiredSeats)
        v.put("availableSeats", trip.availableSeats)
        v.put("availableLuggage", trip.availableLuggage)
        v.put("currencyISO", trip.currencyISO)
        // The whole bookings list is kept as one JSON array text. Changing a single booking means
        // rewriting the trip's row.
        v.put("bookings", trip.bookings?.let { gson.toJson(it) })
        v.put("timezone", trip.timezone)
        return v
    }

    /**
     * Reads columns by name, so the cursor must come from a SELECT * of Trip, as every query in
     * this object is.
     */
    private fun read(c: Cursor): Trip = Trip(
        tripId = c.str("tripId"), tripType = c.str("tripType"), routeNumber = c.int("routeNumber"),
        status = c.int("status"), estimate = c.str("estimate")?.let { gson.fromJson(it, Trip.Estimate::class.java) }, realTrip = c.str("realTrip"),
        driverId = c.str("driverId"), routeFromZoneName = c.str("routeFromZoneName"),
        routeToZoneName = c.str("routeToZoneName"), pickupTime = c.str("pickupTime"),
        routeFromZoneId = c.str("routeFromZoneId"), routeToZoneId = c.str("routeToZoneId"), route = c.str("route"),
        startTime = c.str("startTime"), seats = c.int("seats"), luggage = c.int("luggage"),
        bookedSeats = c.int("bookedSeats"), requiredSeats = c.int("requiredSeats"),
        availableSeats = c.int("availableSeats"), availableLuggage = c.int("availableLuggage"),
        currencyISO = c.str("currencyISO"),
        bookings = c.str("bookings")?.let { gson.fromJson<ArrayList<Booking2>>(it, object : TypeToken<ArrayList<Booking2>>() {}.type) },
        timezone = c.str("timezone")
    )

    /**
     * use closes the cursor even when reading a row throws.
     */
    private fun query(db: SQLiteDatabase, sql: String, args: Array<String>?): List<Trip> =
        db.rawQuery(sql, args).use { c ->
            val list = ArrayList<Trip>()
            while (c.moveToNext()) list.add(read(c))
            list
        }

    /** Inserts [trip], or replaces the stored trip with the same id. */
    fun saveTrip(db: SQLiteDatabase, trip: Trip) {
        val v = values(trip)
        // An update touching no rows means the trip is not stored yet, so it is inserted. A trip
        // with a null id is matched against an empty id.
        if (db.update("Trip", v, "tripId=?", arrayOf(trip.tripId.orEmpty())) == 0) db.insert("Trip", null, v)
    }

    /** Replaces every stored trip by [trips]. */
    fun saveTrips(db: SQLiteDatabase, trips: List<Trip>?) {
        // The where clause "1" matches every row. A null or empty list leaves the table empty.
        db.delete("Trip", "1", null)
        trips?.forEach { db.insert("Trip", null, values(it)) }
    }

    /** Updates a stored trip; a trip not stored is left out. */
    fun updateTrip(db: SQLiteDatabase, trip: Trip) {
        // Updating an id that is not stored changes zero rows and inserts nothing.
        db.update("Trip", values(trip), "tripId=?", arrayOf(trip.tripId.orEmpty()))
    }

    /**
     * Only the status column is written. All other stored fields stay as they were.
     */
    fun updateTripStatus(db: SQLiteDatabase, tripId: String, status: Trip.TripStatus) {
        val v = ContentValues()
        v.put("status", status.code)
        db.update("Trip", v, "tripId=?", arrayOf(tripId))
    }

    /**
     * Null when no row has that id.
     */
    fun getTrip(db: SQLiteDatabase, tripId: String): Trip? =
        query(db, "SELECT * FROM Trip WHERE tripId=? LIMIT 1", arrayOf(tripId)).firstOrNull()

    /** The trip under way: started or in transit, the earliest start first. */
    fun getCurrentTrip(db: SQLiteDatabase): Trip? =
        query(
            db, "SELECT * FROM Trip WHERE status IN (?,?) ORDER BY startTime LIMIT 1",
            arrayOf(Trip.TripStatus.STARTED.code.toString(), Trip.TripStatus.IN_TRANSIT.code.toString())
        ).firstOrNull()

    /** Trips by start time, rows [start] up to but not including [end]. */
    fun getTripsInRange(db: SQLiteDatabase, start: Int, end: Int): List<Trip>? =
        query(
            db, "SELECT * FROM Trip ORDER BY startTime LIMIT ? OFFSET ?",
            arrayOf((end - start).coerceAtLeast(0).toString(), start.coerceAtLeast(0).toString())
        )

    /**
     * COUNT always returns one row. The 0 fallback only covers a cursor that cannot move to it.
     */
    fun getTripCount(db: SQLiteDatabase): Int =
        db.rawQuery("SELECT COUNT(*) FROM Trip", null).use { c -> if (c.moveToFirst()) c.getInt(0) else 0 }

    fun deleteTrip(db: SQLiteDatabase, tripId: String) {
        db.delete("Trip", "tripId=?", arrayOf(tripId))
    }

    /**
     * Same effect as saveTrips with a null list.
     */
    fun clearTrips(db: SQLiteDatabase) {
        db.delete("Trip", "1", null)
    }
}
