package unnamed

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper

/**
 * Opens the plain (unencrypted) database `QUp.db` of earlier app versions, only to copy its driver and tracks
 * into the current database (DriverPersistentStore); it never creates or changes tables.
 */
class LegacyDbHelper(context: Context) : SQLiteOpenHelper(context, "QUp.db", null, 1) {
    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
