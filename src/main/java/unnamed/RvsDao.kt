/*
 * Keeps the RVS state, the on/off flag and the setting as JSON columns of the one UserSetting row.
 * Every write updates that row, or inserts it when the table is empty.
 */
package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/** The RVS (ride verification) state and setting, kept in table UserSetting ([DbSchema.userSettingExtraColumns]). */
object RvsDao {
    private val gson = Gson()

    /**
     * Reads only the first row; an empty table or a null column gives null.
     */
    private fun read(db: SQLiteDatabase, column: String): String? =
        db.rawQuery("SELECT $column FROM UserSetting LIMIT 1", null).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) c.getString(0) else null
        }

    private fun write(db: SQLiteDatabase, values: ContentValues) {
        // With no where clause the update reaches every row; when none exists, the insert creates
        // a row holding just these values.
        if (db.update("UserSetting", values, null, null) == 0) db.insert("UserSetting", null, values)
    }

    /**
     * A missing or non-numeric state reads as 0.
     */
    fun getRvsState(db: SQLiteDatabase): Int = read(db, "rvsState")?.toIntOrNull() ?: 0

    fun setRvsState(db: SQLiteDatabase, state: Int) {
        val v = ContentValues(); v.put("rvsState", state); write(db, v)
    }

    /**
     * On only when the column holds 1; no row or null means off.
     */
    fun isRvsEnabled(db: SQLiteDatabase): Boolean = read(db, "rvsEnabled") == "1"

    fun setRvsEnabled(db: SQLiteDatabase, enabled: Boolean) {
        val v = ContentValues(); v.put("rvsEnabled", if (enabled) 1 else 0); write(db, v)
    }

    fun getRvsSetting(db: SQLiteDatabase): RvsSetting? =
        read(db, "rvsSetting")?.let { gson.fromJson(it, RvsSetting::class.java) }

    fun saveRvsSetting(db: SQLiteDatabase, setting: RvsSetting) {
        val v = ContentValues(); v.put("rvsSetting", gson.toJson(setting)); write(db, v)
    }
}
