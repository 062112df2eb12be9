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
            "currencyISO TEXT,currencySymbol TEXT,voipAccount TEXT"

        fun userTableColumns(): String = USER_COLUMNS

        /** Columns [VehicleDao] adds to table Operation: how many vehicles the driver has, the chosen one, flags. */
        const val OPERATION_EXTRA_COLUMNS = "vehicleCount INTEGER,vehicleIndex INTEGER,vehicleEnabled INTEGER," +
            "vehicleRequired INTEGER,vehicleVerified INTEGER,vehicleMessage TEXT"

        fun operationExtraColumns(): String = OPERATION_EXTRA_COLUMNS

        /** Columns [RvsDao] adds to table UserSetting. */
        const val USER_SETTING_EXTRA_COLUMNS = "rvsState INTEGER,rvsEnabled INTEGER,rvsSetting TEXT"

        fun userSettingExtraColumns(): String = USER_SETTING_EXTRA_COLUMNS
    }
}
