// Part of the maker's own library com.mivitra.lib (missing from the first commit), written from its
// callers: keeps the Play install referrer of a driver invited by referral. The referrer text is a query
// string ("referralToken=..&number=..&country=.."; "token" and "phone" are read too; a text without "="
// is the token itself). The referral (token, phone number, country) lives in the app's preferences until
// the server resolves it (saveReferralPhone), it is dropped (clearReferral) or the driver has signed in
// (sendReferrer).
package com.mivitra.lib.library

import android.content.Context
import android.content.SharedPreferences
import java.net.URLDecoder

object QUpReferrer {
    private const val PREFS = "QUpReferrer"
    private const val KEY_REFERRER = "referrer"
    private const val KEY_TOKEN = "token"
    private const val KEY_NUMBER = "number"
    private const val KEY_COUNTRY = "country"
    private const val KEY_SENT = "sent"

    private fun prefs(context: Context): SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** Stores the raw referrer and the referral read from it; an earlier referral is replaced. */
    @JvmStatic
    fun saveReferrer(context: Context, referrer: String?) {
        val params = parse(referrer)
        prefs(context).edit()
            .putString(KEY_REFERRER, referrer)
            .putString(KEY_TOKEN, params["referralToken"] ?: params["token"] ?: params[""])
            .putString(KEY_NUMBER, params["number"] ?: params["phone"])
            .putString(KEY_COUNTRY, params["country"])
            .putBoolean(KEY_SENT, false)
            .apply()
    }

    /** The raw referrer last saved, or null. */
    @JvmStatic
    fun getReferrer(context: Context): String? = prefs(context).getString(KEY_REFERRER, null)

    /** The pending referral: [token, phone number, country], each null when unknown. */
    @JvmStatic
    fun getReferralInfo(context: Context): Array<String?> {
        val p = prefs(context)
        return arrayOf(p.getString(KEY_TOKEN, null), p.getString(KEY_NUMBER, null), p.getString(KEY_COUNTRY, null))
    }

    /** Records the phone number and country the server found for the referral token. */
    @JvmStatic
    fun saveReferralPhone(context: Context, number: String?, country: String?) {
        prefs(context).edit().putString(KEY_NUMBER, number).putString(KEY_COUNTRY, country).apply()
    }

    /** Drops the pending referral (the server did not accept it); the raw referrer stays readable. */
    @JvmStatic
    fun clearReferral(context: Context) {
        prefs(context).edit().remove(KEY_TOKEN).remove(KEY_NUMBER).remove(KEY_COUNTRY).apply()
    }

    /**
     * Called once the driver has signed in: the pending referral is handed over, i.e. marked sent and
     * cleared so no later sign-in applies it again. True when there was one.
     */
    @JvmStatic
    fun sendReferrer(context: Context): Boolean {
        val p = prefs(context)
        val pending = !p.getBoolean(KEY_SENT, false) && p.getString(KEY_REFERRER, null) != null
        if (pending) {
            p.edit().putBoolean(KEY_SENT, true).remove(KEY_TOKEN).remove(KEY_NUMBER).remove(KEY_COUNTRY).apply()
        }
        return pending
    }

    private fun parse(referrer: String?): Map<String, String> {
        if (referrer.isNullOrBlank()) return emptyMap()
        val text = referrer.trim().substringAfter('?')
        if (!text.contains('=')) return mapOf("" to decode(text))
        return text.split('&').mapNotNull { pair ->
            val i = pair.indexOf('=')
            if (i <= 0) null else pair.substring(0, i) to decode(pair.substring(i + 1))
        }.filter { it.second.isNotEmpty() }.toMap()
    }

    private fun decode(s: String): String = try {
        URLDecoder.decode(s, "UTF-8")
    } catch (e: IllegalArgumentException) {
        s
    }
}
