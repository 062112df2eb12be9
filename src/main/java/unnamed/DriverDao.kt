/*
 * Reads and writes the signed-in driver in the encrypted database. The one User row maps to and
 * from Balance2 through values and read, while single columns go through readColumn and partial
 * updates through writeColumns. saveDriverInfo replaces the row, resetDriver ends the session, and
 * clearDriverInfo drops the row. The Currencies table holds a list of ISO/symbol pairs, kept apart
 * from the current currency in User. readDriverInfo applies the same mapping to the legacy plain
 * SQLite database.
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase as LegacySQLiteDatabase
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/**
 * The signed-in driver: one row of table User ([DbSchema.userTableColumns]) and the currency tables
 * `Currencies` (the driver's) / `CurrenciesCompleted`.
 */
object DriverDao {
    /**
     * Stores voipAccount and driverSettings as JSON text in their columns.
     */
    private val gson = Gson()

    /**
     * The column name is put into the SQL text, and every caller here passes a fixed name. The
     * result is null when there is no row.
     */
    private fun readColumn(db: SQLiteDatabase, column: String): String? =
        db.rawQuery("SELECT $column FROM User LIMIT 1", null).use { c -> if (c.moveToFirst()) c.str(column) else null }

    private fun writeColumns(db: SQLiteDatabase, values: ContentValues) {
        // Updates every row first and inserts only when none was updated, so the table keeps a
        // single row. An insert then holds only the given columns.
        if (db.update("User", values, null, null) == 0) db.insert("User", null, values)
    }

    /**
     * Maps every Balance2 field to its column: isVerified as 1/0, phoneFormat split into two
     * columns, voipAccount as JSON. isOnline is not among them.
     */
    private fun values(info: Balance2): ContentValues {
        val v = ContentValues()
        v.put("userId", info.userId)
        v.put("fleetId", info.fleetId)
        v.put("userName", info.userName)
        v.put("password", info.password)
        v.put("firstName", info.firstName)
        v.put("lastName", info.lastName)
        v.put("email", info.email)
        v.put("avatar", info.avatar)
        v.put("phone", info.phone)
        v.put("phoneNumber", info.phoneFormat?.number)
        v.put("phoneCountry", info.phoneFormat?.country)
        v.put("imei", info.imei)
        v.put("deviceToken", info.deviceToken)
        v.put("token", info.token)
        v.put("driverNumber", info.driverNumber)
        v.put("rating", info.rating)
        v.put("language", info.language)
        v.put("currencyISO", info.currencyISO)
        v.put("currencySymbol", info.currencySymbol)
        v.put("isVerified", if (info.isVerified) 1 else 0)
        v.put("voipAccount", info.voipAccount?.let { gson.toJson(it) })
        return v
    }

    /**
     * The inverse of values. phoneFormat is rebuilt when either phone column is set, and a null
     * rating becomes 0.0.
     */
    private fun read(c: Cursor): Balance2 {
        val number = c.str("phoneNumber")
        val country = c.str("phoneCountry")
        return Balance2(
            userId = c.str("userId"), fleetId = c.str("fleetId"), userName = c.str("userName"),
            password = c.str("password"), firstName = c.str("firstName"), lastName = c.str("lastName"),
            email = c.str("email"), avatar = c.str("avatar"), phone = c.str("phone"),
            phoneFormat = if (number == null && country == null) null else Balance2.PhoneFormat(number, country),
            imei = c.str("imei"), deviceToken = c.str("deviceToken"), token = c.str("token"),
            driverNumber = c.str("driverNumber"), rating = c.str("rating")?.toDouble() ?: 0.0, language = c.str("language"),
            currencyISO = c.str("currencyISO"), currencySymbol = c.str("currencySymbol")
        ).apply {
            // These two are not constructor parameters, so they are set after construction.
            isVerified = c.int("isVerified") == 1
            voipAccount = c.str("voipAccount")?.let { gson.fromJson(it, Balance2.VoipAccount::class.java) }
        }
    }

    /** Replaces the stored driver by [info] and marks them signed in (isOnline), in one transaction: a reader never finds none. */
    fun saveDriverInfo(db: SQLiteDatabase, info: Balance2) {
        db.beginTransaction()
        try {
            // A where-clause of "1" matches, and so deletes, every row.
            db.delete("User", "1", null)
            val v = values(info)
            // Only this method sets isOnline to 1, since values() does not carry it.
            v.put("isOnline", 1)
            db.insert("User", null, v)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    fun getDriverInfo(db: SQLiteDatabase): Balance2? =
        db.rawQuery("SELECT * FROM User LIMIT 1", null).use { c -> if (c.moveToFirst()) read(c) else null }

    /** The driver of the legacy plain database QUp.db (its User table has the same column names). */
    fun readDriverInfo(db: LegacySQLiteDatabase): Balance2? = try {
        // Uses the same cursor mapping as the encrypted database.
        db.rawQuery("SELECT * FROM User LIMIT 1", null).use { c -> if (c.moveToFirst()) read(c) else null }
    } catch (e: android.database.SQLException) {
        // A missing User table, or any other SQL error, gives null instead of an exception.
        null
    }

    fun clearDriverInfo(db: SQLiteDatabase) {
        // Removes the whole row, so isDriverRegistered turns false, unlike after resetDriver.
        db.delete("User", "1", null)
    }

    /** Signs the driver out locally: the profile stays (for the next login's phone), the session goes. */
    fun resetDriver(db: SQLiteDatabase) {
        val v = ContentValues()
        v.put("isOnline", 0)
        v.putNull("token")
        // Only isOnline and token change. With no row, update changes nothing and nothing is
        // inserted.
        db.update("User", v, null, null)
    }

    fun getDriverId(db: SQLiteDatabase): String? = readColumn(db, "userId")

    /** The key of the per-driver preferences: the driver's user id. */
    fun getDriverIdentifier(db: SQLiteDatabase): String? = readColumn(db, "userId")

    fun getDriverName(db: SQLiteDatabase): String? =
        getDriverInfo(db)?.fullName?.takeIf { it.isNotEmpty() }

    fun getDriverEmail(db: SQLiteDatabase): String? = readColumn(db, "email")

    fun getDriverAvatar(db: SQLiteDatabase): String? = readColumn(db, "avatar")

    fun getDriverPhone(db: SQLiteDatabase): String? = readColumn(db, "phone")

    fun getDriverNumber(db: SQLiteDatabase): String? = readColumn(db, "driverNumber")

    /** The stored rating times ten (the login's 4.3 gives 43), which the views show as stars over 10 times (getRatingText). */
    fun getDriverRating(db: SQLiteDatabase): Int = readColumn(db, "rating")?.toDoubleOrNull()?.let { Math.round(it * 10).toInt() } ?: 0

    /** userId and fleetId of the driver, the fields every per-driver request carries. */
    fun getDriverFields(db: SQLiteDatabase): HashMap<String, String>? {
        // Null when no driver is stored; missing ids become empty strings.
        val info = getDriverInfo(db) ?: return null
        val map = HashMap<String, String>()
        map["userId"] = info.userId.orEmpty()
        map["fleetId"] = info.fleetId.orEmpty()
        return map
    }

    /**
     * Compares the column's text with "1". The 1 written as an integer reads back as "1", and
     * isVerified works the same way.
     */
    fun isDriverOnline(db: SQLiteDatabase): Boolean = readColumn(db, "isOnline") == "1"

    /**
     * Registered means a non-empty userId, whether or not the driver is online.
     */
    fun isDriverRegistered(db: SQLiteDatabase): Boolean = !readColumn(db, "userId").isNullOrEmpty()

    fun isDriverVerified(db: SQLiteDatabase): Boolean = readColumn(db, "isVerified") == "1"

    fun saveEmail(db: SQLiteDatabase, email: String) {
        val v = ContentValues(); v.put("email", email); writeColumns(db, v)
    }

    fun updateAvatar(db: SQLiteDatabase, avatar: String) {
        val v = ContentValues(); v.put("avatar", avatar); writeColumns(db, v)
    }

    fun updatePassword(db: SQLiteDatabase, password: String) {
        val v = ContentValues(); v.put("password", password); writeColumns(db, v)
    }

    fun setLanguage(db: SQLiteDatabase, language: String) {
        val v = ContentValues(); v.put("language", language); writeColumns(db, v)
    }

    fun setDriverRating(db: SQLiteDatabase, rating: Int?) {
        // Null is stored as 0. The value is kept as given, so getDriverRating returns it times
        // ten: 4 gives 40.
        val v = ContentValues(); v.put("rating", rating ?: 0); writeColumns(db, v)
    }

    /** Writes the profile fields that the profile screen edits; null arguments leave their column as it is. */
    fun updateProfile(
        db: SQLiteDatabase,
        driverId: String?,
        name: String?,
        phone: String?,
        email: String?,
        avatar: String?,
        token: String?
    ) {
        val v = ContentValues()
        driverId?.let { v.put("userId", it) }
        name?.let {
            // Splits at the first run of whitespace: "Ana Maria Lopez" gives firstName "Ana" and
            // lastName "Maria Lopez". A single word, or blank text, leaves lastName empty.
            val parts = it.trim().split(Regex("\\s+"), limit = 2)
            v.put("firstName", parts[0])
            v.put("lastName", parts.getOrElse(1) { "" })
        }
        phone?.let { v.put("phone", it) }
        email?.let { v.put("email", it) }
        avatar?.let { v.put("avatar", it) }
        token?.let { v.put("token", it) }
        // When every argument is null nothing is written, so no empty row is inserted.
        if (v.size() > 0) writeColumns(db, v)
    }

    fun getDriverSettings(db: SQLiteDatabase): DriverDetails? =
        readColumn(db, "driverSettings")?.let { gson.fromJson(it, DriverDetails::class.java) }

    fun saveDriverSettings(db: SQLiteDatabase, details: DriverDetails?) {
        val v = ContentValues(); v.put("driverSettings", details?.let { gson.toJson(it) }); writeColumns(db, v)
    }

    /** The driver's current currency (User.currencyISO/currencySymbol). */
    fun getCurrency(db: SQLiteDatabase): Currency? {
        val info = getDriverInfo(db) ?: return null
        // Null when no ISO is stored, even if a symbol is.
        if (info.currencyISO == null) return null
        return Currency(info.currencyISO, info.currencySymbol)
    }

    fun saveCurrency(db: SQLiteDatabase, currency: Currency) {
        val v = ContentValues()
        v.put("currencyISO", currency.iso)
        v.put("currencySymbol", currency.symbol)
        writeColumns(db, v)
    }

    /** Replaces the driver's currencies (table Currencies). */
    fun saveCurrencies(db: SQLiteDatabase, currencies: List<Currency>?) {
        // Every row is removed first, so a null or empty list leaves the table empty.
        db.delete("Currencies", "1", null)
        currencies?.forEach {
            val v = ContentValues()
            v.put("C_symbol", it.symbol)
            v.put("C_iso", it.iso)
            db.insert("Currencies", null, v)
        }
    }

    fun getCurrencyList(db: SQLiteDatabase): List<Currency>? =
        db.rawQuery("SELECT C_iso,C_symbol FROM Currencies", null).use { c ->
            if (!c.moveToFirst()) return@use null
            val list = ArrayList<Currency>()
            // Walks every row from the first, in the order the query returns them.
            while (!c.isAfterLast) {
                list.add(Currency(c.str("C_iso"), c.str("C_symbol")))
                c.moveToNext()
            }
            list
        }
}
