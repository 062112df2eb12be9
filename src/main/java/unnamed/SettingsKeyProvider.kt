package unnamed

import net.sqlcipher.database.SQLiteDatabase

/**
 * The first part of the key that decrypts the stored Google key (FleetInfo.googleKey): the fleet's public key
 * (FleetInfo.staticKeyQUp) the settings carried.
 */
object SettingsKeyProvider {
    fun getKeyPrefix(db: SQLiteDatabase): String? =
        db.rawQuery("SELECT staticKeyQUp FROM FleetInfo LIMIT 1", null).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
        }
}
