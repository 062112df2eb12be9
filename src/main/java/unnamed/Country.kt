package unnamed

import android.content.Context
import java.util.Locale

/**
 * One line of the `countries.dat` asset, "name,ISO,code[,priority]" (the format of the
 * `country_line` string). [mNum] is the line's position in the file.
 */
class Country(line: String, num: Int) {
    @JvmField var mName: String
    @JvmField var mCountryISO: String
    @JvmField var mCountryCode: Int
    @JvmField var mCountryCodeStr: String
    @JvmField var mNum: Int = num
    @JvmField var mPriority: Int

    init {
        val parts = line.split(",")
        mName = parts.getOrElse(0) { "" }.trim()
        mCountryISO = parts.getOrElse(1) { "" }.trim()
        mCountryCode = parts.getOrElse(2) { "" }.trim().removePrefix("+").toIntOrNull() ?: 0
        mCountryCodeStr = "+$mCountryCode"
        mPriority = parts.getOrElse(3) { "" }.trim().toIntOrNull() ?: 0
    }

    /** The flag drawable `flag_<iso>` (lower case); 0 when the app has none for this country. */
    fun getResId(context: Context): Int =
        context.resources.getIdentifier("flag_" + mCountryISO.lowercase(Locale.US), "drawable", context.packageName)

    override fun toString(): String = "$mName ($mCountryCodeStr)"
}
