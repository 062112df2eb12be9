package unnamed

/**
 * Column lists of the app database tables that DAOs other than the given `CREATE` statements define.
 * The User table holds one row, the signed-in driver (see [DriverDao]).
 */
class DbSchema {
    companion object {
        const val USER_COLUMNS = "userId TEXT,fleetId TEXT,userName TEXT,password TEXT,firstName TEXT,lastName TEXT," +
            "email TEXT,avatar TEXT,phone TEXT,phoneNumber TEXT,phoneCountry TEXT,imei TEXT,deviceToken TEXT,token TEXT," +
            "driverNumber TEXT,rating INTEGER,language TEXT,isOnline INTEGER,isVerified INTEGER,driverSettings TEXT," +
            "currencyISO TEXT,currencySymbol TEXT"

        fun userTableColumns(): String = USER_COLUMNS
    }
}
