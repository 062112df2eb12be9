package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** Brings a table that survives a schema version change up to a column list ("name TYPE,name TYPE,..."). */
object SqlTableUtils {

    /** Creates [table] when missing, then adds every column of [columns] that it lacks. */
    @JvmStatic
    fun ensureTable(db: SQLiteDatabase, table: String, columns: String) {
        db.execSQL("CREATE TABLE IF NOT EXISTS $table ($columns)")
        val existing = HashSet<String>()
        db.rawQuery("PRAGMA table_info($table)", null).use { c ->
            val nameIndex = c.getColumnIndex("name")
            while (c.moveToNext()) existing.add(c.getString(nameIndex).lowercase())
        }
        for (column in parseColumns(columns)) {
            if (column.first.lowercase() !in existing) {
                db.execSQL("ALTER TABLE $table ADD COLUMN ${column.first} ${column.second}")
            }
        }
    }

    /** "a TEXT, b DOUBLE" -> [(a, TEXT), (b, DOUBLE)]; a column without a type gets TEXT. */
    @JvmStatic
    fun parseColumns(columns: String): List<Pair<String, String>> =
        columns.split(",").map { it.trim() }.filter { it.isNotEmpty() }.map { def ->
            val parts = def.split(Regex("\\s+"), limit = 2)
            Pair(parts[0], parts.getOrElse(1) { "TEXT" })
        }
}
