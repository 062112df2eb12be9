package unnamed

import net.sqlcipher.database.SQLiteDatabase

/** Migrates a table to a column list on a version change, keeping its rows (the report database's upgrade path). */
object TableMigrator {
    @JvmStatic
    fun migrate(db: SQLiteDatabase, table: String, columns: String) {
        SqlTableUtils.ensureTable(db, table, columns)
    }
}
