package unnamed

import android.content.ContentValues
import com.google.gson.Gson
import net.sqlcipher.database.SQLiteDatabase

/**
 * Receipts of finished bookings, table Receipt: one row per bookId with the columns the receipt list reads
 * and the whole receipt as JSON in receiptData, which [getReceipt] returns.
 */
object ReceiptDao {
    private val gson = Gson()

    /** Inserts the receipt, or replaces the stored one of the same booking. */
    fun saveReceipt(db: SQLiteDatabase, receipt: Booking) {
        val v = ContentValues()
        v.put("bookId", receipt.bookId)
        v.put("completedTime", receipt.completedTime)
        v.put("total", receipt.total)
        v.put("fare", receipt.fare)
        v.put("tip", receipt.tip)
        v.put("subTotal", receipt.subTotal)
        v.put("totalCharged", receipt.totalCharged)
        v.put("promoCode", receipt.promoCode)
        v.put("promoAmount", receipt.promoAmount)
        v.put("currencyISO", receipt.currencyISO)
        v.put("paymentType", receipt.paymentType)
        v.put("pickup", receipt.pickup)
        v.put("destination", receipt.destination)
        v.put("bookFrom", receipt.bookFrom)
        v.put("token", receipt.token)
        v.put("approvalCode", receipt.approvalCode)
        v.put("canceller", receipt.canceller)
        v.put("receiptData", gson.toJson(receipt))
        if (db.update("Receipt", v, "bookId=?", arrayOf(receipt.bookId.orEmpty())) == 0) {
            db.insert("Receipt", null, v)
        }
    }

    fun getReceipt(db: SQLiteDatabase, bookId: String): Booking? =
        db.rawQuery("SELECT receiptData FROM Receipt WHERE bookId=? LIMIT 1", arrayOf(bookId)).use { c ->
            if (c.moveToFirst() && !c.isNull(0)) gson.fromJson(c.getString(0), Booking::class.java) else null
        }

    fun deleteReceipt(db: SQLiteDatabase, bookId: String) {
        db.delete("Receipt", "bookId=?", arrayOf(bookId))
    }

    fun clearReceipts(db: SQLiteDatabase) {
        db.delete("Receipt", "1", null)
    }
}
