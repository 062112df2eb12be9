package unnamed

import android.database.Cursor

/** A column of the current row by name: null (text) or 0 (number) where the column is absent or empty. */
internal fun Cursor.str(column: String): String? {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) null else getString(i)
}

internal fun Cursor.int(column: String): Int {
    val i = getColumnIndex(column)
    return if (i < 0 || isNull(i)) 0 else getInt(i)
}
