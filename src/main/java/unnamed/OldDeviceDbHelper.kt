package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the plain `device.db` of earlier app versions, only to read the fleet id it kept
 * (DriverPersistentStore moves it into the current device table and deletes the file).
 */
class OldDeviceDbHelper(context: Context) : SQLiteOpenHelper(context, "device.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    companion object {
        /** The fleet id of the old device table, null when the file has none. */
        @JvmStatic
        fun readFleetId(db: SQLiteDatabase): String? = try {
            db.rawQuery("SELECT fleetId FROM device LIMIT 1", null).use { c ->
                if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
            }
        } catch (e: android.database.SQLException) {
            null
        }
    }
}
