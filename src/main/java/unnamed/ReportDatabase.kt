/*
 * Keeps log strings in a table named report inside a SQLCipher-encrypted database and hands them
 * out in batches. saveLog inserts each log under a unique, increasing id. loadReports reads up to
 * maxBatchSize rows, deletes rows that are empty, unparsable or too large, passes the rest through
 * sanitizeReport and returns them keyed by id. deleteReports removes rows by the keys of such a
 * map. Constructing the helper deletes two other database files and records the object as the
 * shared instance that getInstance returns.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.text.TextUtils
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import java.util.Collections
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteOpenHelper

class ReportDatabase(context: Context) : SQLiteOpenHelper(context, "SampleReport.db", null, 462900) {

    companion object {

        @SuppressLint("StaticFieldLeak")
        private lateinit var instance: ReportDatabase
        var maxBatchSize = 21


        /**
         * The lock is on the companion, so two threads cannot both see the instance missing and
         * construct two helpers; the constructor's init block stores the new object.
         */
        @Synchronized
        fun getInstance(context: Context): ReportDatabase {
            return if (Companion::instance.isInitialized) {
                instance
            } else {
                ReportDatabase(context)
            }
        }
    }

    /**
     * Shared by onCreate and both migration paths. loadReports reads columns by position, so id
     * must stay first and log second.
     */
    private val columnDefinitions = "id TEXT,log TEXT"

    init {
        if (context.getDatabasePath("reportEncrypt.db").exists())
            context.deleteDatabase("reportEncrypt.db")

        if (context.getDatabasePath("report.db").exists())
            context.deleteDatabase("report.db")

        instance = this
    }

    // The id last handed out by saveLog.
    private var lastId = 0L

    /**
     * Synchronized so that reading and updating lastId happens as one step, keeping ids unique
     * across threads.
     */
    @Synchronized
    fun saveLog(log: String) {
        val database = openDatabase()
        val values = ContentValues()
        // The id is the current time in milliseconds, or one past the last id, so two logs saved
        // in the same millisecond still get distinct ids.
        val id = maxOf(System.currentTimeMillis(), lastId + 1)
        lastId = id
        // Stored as TEXT, so the id comes back from cursor.getString as the same decimal string
        // used as the map key.
        values.put("id", id.toString())
        values.put("log", log)
        database.insert("report", null, values)
    }

    fun deleteReports(elements: HashMap<String, JsonElement>) {
        val database = openDatabase()
        val keys = elements.keys
        val keysString = keys.toTypedArray()
        // Builds one placeholder per key, e.g. three keys give "id in (?,?,?)", with the keys
        // bound as arguments.
        val whereClause = String.format("id in (%s)", TextUtils.join(",", Collections.nCopies(keysString.size, "?")))
        database.delete("report", whereClause, keysString)
        // Also purges any rows whose log is empty or null, whether or not they were passed in.
        database.execSQL("DELETE FROM report WHERE log = '' OR log IS NULL")
    }

    /**
     * Mutates the report in place and returns that same object, or null when "info" is missing or
     * is not a JSON object.
     */
    fun sanitizeReport(report: JsonObject): JsonElement? {
        val info: JsonObject = try {
            report.get("info").asJsonObject
        } catch (e: Throwable) {
            return null
        }
        val fields = arrayOf("body", "response")
        try {
            for (field in fields) {
                // Runs body first and response second, so a value found in response overwrites the
                // one copied from body.
                val element = info[field]

                if (element is JsonObject) {
                    if (element.has("bookId"))
                        // toString() writes the element's JSON form, so a string value keeps its
                        // surrounding quotes.
                        info.addProperty("bookId", element.get("bookId").toString())

                    if (element.has("tripId"))
                        info.addProperty("tripId", element.get("tripId").toString())

                    if (element.has("returnCode"))
                        info.addProperty("returnCode", element.get("returnCode").toString())

                    // Checked after returnCode, so a "code" field wins over "returnCode" in the
                    // same object.
                    if (element.has("code"))
                        info.addProperty("returnCode", element.get("code").toString())
                }
            }
        } catch (ignored: Throwable) {
        }

        // Errors while reading the mode are swallowed, and the payload fields then stay in the
        // report.
        try {
            // In mode 4 the raw payloads are dropped from the report
            if (ReportSettings.instance.getReportMode() == 4) {
                for (field in fields)
                    info.remove(field)
            }
        } catch (ignored: Throwable) {
        }

        return report
    }

    fun loadReports(): HashMap<String, JsonElement>? {
        val database = openDatabase()
        // Returns null when the table has no rows, and otherwise a LinkedHashMap that keeps the
        // cursor's row order.
        val cursor = database.rawQuery("SELECT * FROM report LIMIT ${maxBatchSize}", null)
        var hashMap: HashMap<String, JsonElement>? = null
        if (cursor.moveToFirst()) {
            hashMap = LinkedHashMap()
            while (!cursor.isAfterLast) {
                val id = cursor.getString(0)
                val log = cursor.getString(1)
                if (log.isNullOrEmpty()) {
                    database.delete("report", "id=?", arrayOf(id))
                } else {
                    try {
                        val json = JsonParser.parseString(log)
                        val sanitizedJson = sanitizeReport(json.asJsonObject)

                        // A null result means the row is neither returned nor deleted, so it stays
                        // in the table.
                        if (sanitizedJson != null) {
                            // Length in characters divided by 1024, e.g. 600,000 characters gives
                            // about 585.9, which is above 500, so the row is deleted.
                            val sizeInMB = sanitizedJson.toString().length / 1024.0f
                            if (sizeInMB > 500)
                                database.delete("report", "id=?", arrayOf(id))
                            else
                                hashMap[id] = sanitizedJson
                        }
                    } catch (e: Throwable) {
                        database.delete("report", "id=?", arrayOf(id))
                    }
                }

                if (hashMap.size >= maxBatchSize)
                    break

                cursor.moveToNext()
            }
        }
        cursor.close()

        return hashMap
    }

    /**
     * Opens the writable database with a fixed passphrase string on every call.
     */
    fun openDatabase() : SQLiteDatabase {
        return getWritableDatabase("DATABASE_PASSWORD")
    }

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL("CREATE TABLE report($columnDefinitions)")
    }

    /**
     * Upgrades and downgrades take the same path, so any version change passes the table name and
     * current column list to TableMigrator.migrate.
     */
    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        TableMigrator.migrate(db, "report", columnDefinitions)
    }

    override fun onDowngrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
        TableMigrator.migrate(db, "report", columnDefinitions)
    }

}
