package unnamed

import android.content.ContentValues
import android.location.Location
import android.database.sqlite.SQLiteDatabase as LegacySQLiteDatabase
import net.sqlcipher.database.SQLiteDatabase

/**
 * The driver's online GPS track (table trackLocation: lat, lng, provider, accuracy, altitude, time), which the
 * location service records and reports, and the copy of the legacy database's track.
 */
object LocationTrackDao {
    /** Appends a point; null is ignored. */
    fun saveLocation(db: SQLiteDatabase, location: Location?) {
        location ?: return
        val v = ContentValues()
        v.put("lat", location.latitude)
        v.put("lng", location.longitude)
        v.put("provider", location.provider)
        v.put("accuracy", location.accuracy.toDouble())
        v.put("altitude", location.altitude)
        v.put("time", location.time)
        db.insert("trackLocation", null, v)
    }

    /** Samples keyed by time (ms) with their accuracy (m), stored as points without coordinates. */
    fun saveLocationElements(db: SQLiteDatabase, elements: HashMap<Long, Double>) {
        for ((time, accuracy) in elements) {
            val v = ContentValues()
            v.put("time", time)
            v.put("accuracy", accuracy)
            v.put("provider", "elements")
            db.insert("trackLocation", null, v)
        }
    }

    /** The recorded track in time order and its length, leaving out jumps of 5 km or more; null when empty. */
    fun getLocation(db: SQLiteDatabase): TrackSummary? =
        db.rawQuery("SELECT lat,lng,provider,accuracy,altitude,time FROM trackLocation WHERE lat IS NOT NULL ORDER BY time", null).use { c ->
            if (!c.moveToFirst()) return@use null
            val points = ArrayList<Location>()
            var distance = 0.0
            var last: Location? = null
            while (!c.isAfterLast) {
                val l = Location(c.getString(2) ?: "db")
                l.latitude = c.getDouble(0)
                l.longitude = c.getDouble(1)
                l.accuracy = c.getFloat(3)
                l.altitude = c.getDouble(4)
                l.time = c.getLong(5)
                last?.let { val d = it.distanceTo(l); if (d < 5000f) distance += d }
                points.add(l)
                last = l
                c.moveToNext()
            }
            TrackSummary(points, distance, if (points.size > 1) points.last().time - points.first().time else 0L, points.first().time)
        }

    fun clearLocations(db: SQLiteDatabase) {
        db.delete("trackLocation", "1", null)
    }

    /** The legacy database's trackLocation points (QUp.db), with no booking. */
    fun getLegacyLocations(db: LegacySQLiteDatabase): List<BookingDao.TrackPoint> = try {
        db.rawQuery("SELECT lat,lng FROM trackLocation", null).use { c ->
            val list = ArrayList<BookingDao.TrackPoint>()
            while (c.moveToNext()) list.add(BookingDao.TrackPoint(c.getDouble(1), c.getDouble(0), null))
            list
        }
    } catch (e: android.database.SQLException) {
        emptyList()
    }

    fun saveLegacyLocation(db: SQLiteDatabase, bookId: String?, lat: Double, lng: Double) {
        val v = ContentValues()
        v.put("lat", lat)
        v.put("lng", lng)
        v.put("provider", "db")
        db.insert("trackLocation", null, v)
    }
}
