/*
 * Keeps the driver's operation state, the vehicles the driver may pick and the fleet's vehicle
 * types in an SQLCipher database. The Operation table is used as one row: each setter puts only
 * the columns it changes into a ContentValues and hands it to write, so separate calls merge into
 * that row. Readers go through readOperation and get null, or a default such as false or 0, while
 * no row exists. VehiclePlate and Vehicle are replaced whole by delete-then-insert. Flags on
 * Operation are stored as 1 or 0, and flags on Vehicle as the strings "true" and "false".
 */
package unnamed

import android.content.ContentValues
import android.database.Cursor
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/**
 * The driver's vehicles and operation: table Operation (one row: status, likes, queue, the vehicle V_*, the
 * shift s_*, and the [DbSchema.operationExtraColumns]), VehiclePlate (the vehicles the driver may pick) and
 * Vehicle (the fleet's vehicle types).
 */
object VehicleDao {
    private val gson = Gson()

    /**
     * Runs read on the first Operation row only, and gives null when the table is empty; use
     * closes the cursor even when read throws.
     */
    private fun <T> readOperation(db: SQLiteDatabase, read: (Cursor) -> T): T? =
        db.rawQuery("SELECT * FROM Operation LIMIT 1", null).use { c -> if (c.moveToFirst()) read(c) else null }

    /**
     * The null where clause updates every row, and insert runs only when nothing was updated. For
     * example, setVehicleCount(3) on an empty table inserts a row holding just vehicleCount=3, and
     * a later saveVehicle fills the V_* columns of that same row while leaving vehicleCount at 3.
     */
    private fun write(db: SQLiteDatabase, values: ContentValues) {
        if (db.update("Operation", values, null, null) == 0) db.insert("Operation", null, values)
    }

    /**
     * Readers compare the stored value with 1, so any other value reads as false.
     */
    private fun flag(value: Boolean) = if (value) 1 else 0

    // ---- the vehicle in use

    fun getVehicle(db: SQLiteDatabase): Vehicle? = readOperation(db) { c ->
        c.str("V_VEHICLE_ID")?.let {
            // A vehicle is built only when V_VEHICLE_ID is set; its other columns may still be
            // null.
            Vehicle(it, c.str("V_TYPE"), c.str("V_PLATE_NUMBER"), c.str("V_HW_METER"), c.str("V_VEHICLE_NUMBER"))
        }
    }

    /**
     * Every column is put even when its field is null, so a null field clears the stored value
     * instead of keeping the old one.
     */
    fun saveVehicle(db: SQLiteDatabase, vehicle: Vehicle) {
        val v = ContentValues()
        v.put("V_VEHICLE_ID", vehicle.vehicleId)
        v.put("V_TYPE", vehicle.vehicleType)
        v.put("V_PLATE_NUMBER", vehicle.plateNumber)
        v.put("V_HW_METER", vehicle.hwMeter)
        v.put("V_VEHICLE_NUMBER", vehicle.vehicleNumber)
        write(db, v)
    }

    fun getVehicleId(db: SQLiteDatabase): String? = readOperation(db) { it.str("V_VEHICLE_ID") }

    /** The type (model) of the vehicle in use. */
    fun getVehicleModel(db: SQLiteDatabase): String? = readOperation(db) { it.str("V_TYPE") }

    /** The server's answer to choosing a vehicle: accepted or not, with its message. */
    fun updateVehicleStatus(db: SQLiteDatabase, enabled: Boolean, message: String?, vehicleId: String?) {
        val v = ContentValues()
        v.put("vehicleEnabled", flag(enabled))
        v.put("vehicleMessage", message)
        // The id is replaced only on acceptance with an id given; a refusal stores the flag and
        // message but keeps the current vehicle.
        if (enabled && vehicleId != null) v.put("V_VEHICLE_ID", vehicleId)
        write(db, v)
    }

    /**
     * False when there is no Operation row, as well as when the stored flag is not 1; the other
     * flag readers below work the same way.
     */
    fun isVehicleEnabled(db: SQLiteDatabase): Boolean = readOperation(db) { it.int("vehicleEnabled") == 1 } ?: false

    fun setVehicleEnabled(db: SQLiteDatabase, enabled: Boolean) {
        val v = ContentValues(); v.put("vehicleEnabled", flag(enabled)); write(db, v)
    }

    fun isVehicleRequired(db: SQLiteDatabase): Boolean = readOperation(db) { it.int("vehicleRequired") == 1 } ?: false

    fun setVehicleFlag(db: SQLiteDatabase, required: Boolean) {
        val v = ContentValues(); v.put("vehicleRequired", flag(required)); write(db, v)
    }

    fun isVehicleVerified(db: SQLiteDatabase): Boolean = readOperation(db) { it.int("vehicleVerified") == 1 } ?: false

    /**
     * An empty id counts as no vehicle, the same as a missing row or a null column.
     */
    fun hasVehicleAssigned(db: SQLiteDatabase): Boolean = !getVehicleId(db).isNullOrEmpty()

    fun getVehicleCount(db: SQLiteDatabase): Int = readOperation(db) { it.int("vehicleCount") } ?: 0

    fun setVehicleCount(db: SQLiteDatabase, count: Int) {
        val v = ContentValues(); v.put("vehicleCount", count); write(db, v)
    }

    fun getVehicleIndex(db: SQLiteDatabase): Int = readOperation(db) { it.int("vehicleIndex") } ?: 0

    fun setVehicleIndex(db: SQLiteDatabase, index: Int) {
        val v = ContentValues(); v.put("vehicleIndex", index); write(db, v)
    }

    // ---- operation

    fun getVehicleOperation(db: SQLiteDatabase): ProfileInfo? = readOperation(db) { c ->
        ProfileInfo(
            status = c.int("STATUS"), liked = c.int("LIKED"), disliked = c.int("DISLIKED"), rating = c.str("rating"),
            timeZone = c.str("TIME_ZONE"), queueId = c.str("queueId"), joinedQueue = c.str("joined_queue"),
            position = c.str("position"), time = c.getLong(c.getColumnIndex("time")),
            evpNumber = c.str("evpNumber"), evpExpiryDate = c.str("evpExpiryDate"),
            vehicle = c.str("V_VEHICLE_ID")?.let {
                Vehicle(it, c.str("V_TYPE"), c.str("V_PLATE_NUMBER"), c.str("V_HW_METER"), c.str("V_VEHICLE_NUMBER"))
            },
            shift = readShift(c)
        )
    }

    /**
     * The scalar columns are written first, then the vehicle, then the shift, as three separate
     * writes into the same row. A null vehicle or shift leaves the stored V_* or s_* columns as
     * they were, while null scalars such as queueId are stored as null.
     */
    fun saveVehicleOperation(db: SQLiteDatabase, operation: ProfileInfo) {
        val v = ContentValues()
        v.put("STATUS", operation.status)
        v.put("LIKED", operation.liked)
        v.put("DISLIKED", operation.disliked)
        v.put("rating", operation.rating)
        v.put("TIME_ZONE", operation.timeZone)
        v.put("queueId", operation.queueId)
        v.put("joined_queue", operation.joinedQueue)
        v.put("position", operation.position)
        v.put("time", operation.time)
        v.put("evpNumber", operation.evpNumber)
        v.put("evpExpiryDate", operation.evpExpiryDate)
        write(db, v)
        operation.vehicle?.let { saveVehicle(db, it) }
        operation.shift?.let { saveShift(db, it) }
    }

    /**
     * A shift exists only when s_shiftId is set; s_full stored as 1 marks it as a full shift.
     */
    private fun readShift(c: Cursor): OperatingRule? = c.str("s_shiftId")?.let {
        OperatingRule(
            it, c.str("s_name"), c.int("s_full") == 1, c.str("s_Mon"), c.str("s_Tue"), c.str("s_Wed"),
            c.str("s_Thu"), c.str("s_Fri"), c.str("s_Sat"), c.str("s_Sun")
        )
    }

    private fun saveShift(db: SQLiteDatabase, shift: OperatingRule) {
        val v = ContentValues()
        v.put("s_shiftId", shift.shiftId)
        v.put("s_name", shift.name)
        v.put("s_full", flag(shift.full))
        v.put("s_Mon", shift.mon)
        v.put("s_Tue", shift.tue)
        v.put("s_Wed", shift.wed)
        v.put("s_Thu", shift.thu)
        v.put("s_Fri", shift.fri)
        v.put("s_Sat", shift.sat)
        v.put("s_Sun", shift.sun)
        write(db, v)
    }

    /** The driver's shift. */
    fun getVehicleData(db: SQLiteDatabase): OperatingRule? = readOperation(db) { readShift(it) }

    /** The queue the driver is in (Operation.queueInfo as JSON). */
    fun getVehicleInfo(db: SQLiteDatabase): QueueInfo? =
        readOperation(db) { it.str("queueInfo") }?.let { gson.fromJson(it, QueueInfo::class.java) }

    /**
     * A null info stores null, so getVehicleInfo then returns null.
     */
    fun setVehicleInfo(db: SQLiteDatabase, info: QueueInfo?) {
        val v = ContentValues(); v.put("queueInfo", info?.let { gson.toJson(it) }); write(db, v)
    }

    // ---- the driver's vehicles (VehiclePlate)

    /** Replaces the vehicles the driver may pick. */
    fun saveVehicles(db: SQLiteDatabase, vehicles: List<Vehicle>?) {
        // The where clause "1" matches every row, so the old list is dropped before the new one is
        // inserted; a null list leaves the table empty.
        db.delete("VehiclePlate", "1", null)
        vehicles?.forEach {
            val v = ContentValues()
            v.put("vp_id", it.vehicleId)
            v.put("vp_plate_number", it.plateNumber)
            v.put("vp_type", it.vehicleType)
            v.put("VP_VEHICLE_NUMBER", it.vehicleNumber)
            db.insert("VehiclePlate", null, v)
        }
    }

    /** The plate numbers of the driver's vehicles, in stored order; null when there are none. */
    fun getVehicleList(db: SQLiteDatabase): Array<String>? =
        db.rawQuery("SELECT vp_plate_number FROM VehiclePlate", null).use { c ->
            val list = ArrayList<String>()
            // A null plate is listed as an empty string, so positions still line up with the rows
            // of getVehiclePosition.
            while (c.moveToNext()) list.add(c.getString(0).orEmpty())
            // An empty table gives null rather than an empty array.
            if (list.isEmpty()) null else list.toTypedArray()
        }

    fun hasVehicle(db: SQLiteDatabase, id: String): Boolean =
        db.rawQuery("SELECT COUNT(*) FROM VehiclePlate WHERE vp_id=?", arrayOf(id)).use { c ->
            c.moveToFirst() && c.getInt(0) > 0
        }

    /** Position of the vehicle [id] in the driver's list, -1 when it is not there. */
    fun getVehiclePosition(db: SQLiteDatabase, id: String?): Int =
        db.rawQuery("SELECT vp_id FROM VehiclePlate", null).use { c ->
            var index = 0
            // The index counts rows in the order the query returns them and stops at the first
            // vp_id equal to id.
            while (c.moveToNext()) {
                if (c.getString(0) == id) return@use index
                index++
            }
            -1
        }

    // ---- the fleet's vehicle types (Vehicle)

    /** Replaces the fleet's vehicle types. */
    fun saveVehicleTypes(db: SQLiteDatabase, types: List<VehicleType>) {
        // Deleting first means a type missing from the new list disappears, and a type sent twice
        // is stored twice.
        db.delete("Vehicle", "1", null)
        for (t in types) {
            val v = ContentValues()
            v.put("ty", t.ty)
            // di is kept as a JSON array of strings and parsed back into an ArrayList by
            // getVehicleTypes.
            v.put("di", gson.toJson(t.di))
            // Flags are stored with toString and read back by comparing with "true", so any other
            // stored text reads as false.
            v.put("hidePaymentMethod", t.hpm.toString())
            v.put("hideDesRV", t.hideDesRV.toString())
            v.put("travelMode", t.travelMode)
            v.put("carHailing", t.ch.toString())
            // A missing passenger count is stored as 0.
            v.put("maxPassengers", t.maxPassengers ?: 0)
            v.put("etaBeforeAccept", t.eb.toString())
            v.put("etaAfterAccept", t.ea.toString())
            v.put("marketplace", t.marketplace.toString())
            v.put("intercity", t.intercity.toString())
            v.put("hideDesOD", t.hideDesOD.toString())
            v.put("hp", t.hp.toString())
            db.insert("Vehicle", null, v)
        }
    }

    fun getVehicleTypes(db: SQLiteDatabase): List<VehicleType> =
        db.rawQuery("SELECT * FROM Vehicle", null).use { c ->
            val list = ArrayList<VehicleType>()
            while (c.moveToNext()) {
                list.add(
                    VehicleType(
                        ty = c.str("ty"), travelMode = c.str("travelMode"), ch = c.str("carHailing") == "true",
                        ea = c.str("etaAfterAccept") == "true", eb = c.str("etaBeforeAccept") == "true",
                        hp = c.str("hp") == "true", hideDesRV = c.str("hideDesRV") == "true",
                        hideDesOD = c.str("hideDesOD") == "true", hpm = c.str("hidePaymentMethod") == "true",
                        marketplace = c.str("marketplace") == "true", intercity = c.str("intercity") == "true",
                        di = c.str("di")?.let { gson.fromJson(it, Array<String>::class.java)?.let { a -> ArrayList(a.toList()) } },
                        maxPassengers = c.int("maxPassengers")
                    )
                )
            }
            list
        }

    /**
     * A null type gives false without querying the table.
     */
    fun hasVehicleType(db: SQLiteDatabase, type: String?): Boolean =
        type != null && db.rawQuery("SELECT COUNT(*) FROM Vehicle WHERE ty=?", arrayOf(type)).use { c ->
            c.moveToFirst() && c.getInt(0) > 0
        }

    /** Whether the vehicle type [name] allows car hailing (street hails). */
    fun hasVehicleName(db: SQLiteDatabase, name: String?): Boolean = typeFlag(db, name, "carHailing")

    /** Whether the vehicle type [model] takes marketplace jobs. */
    fun hasVehicleModel(db: SQLiteDatabase, model: String?): Boolean = typeFlag(db, model, "marketplace")

    /** Whether the vehicle type [type] runs intercity trips. */
    fun hasVehicleSetting(db: SQLiteDatabase, type: String?): Boolean = typeFlag(db, type, "intercity")

    /**
     * The column name is placed into the SQL text and the type is bound as a parameter. The result
     * is false for a null type, for an unknown type, or for a stored value other than "true".
     */
    private fun typeFlag(db: SQLiteDatabase, type: String?, column: String): Boolean =
        type != null && db.rawQuery("SELECT $column FROM Vehicle WHERE ty=? LIMIT 1", arrayOf(type)).use { c ->
            c.moveToFirst() && c.getString(0) == "true"
        }
}
