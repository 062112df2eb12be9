/*
 * Gathers unrelated device and app helpers in one stateless object: a Play services check, AES/CBC
 * string encryption with Base64 text, country detection, device identifiers, permission and
 * process checks, asset reading, deep copying by serialization, MIUI detection and loading a
 * country table. Several methods build on each other. getCountryIso consults isPermissionDenied
 * and getRegionFromPhoneNumber, getDeviceId falls back from getImei, and isMiui wraps
 * getMiuiVersionName. The two AES methods share CRYPT_IV, so text from encryptAes decrypts with
 * decryptAes and the same key. Failures are often caught and turned into null, false or partial
 * results.
 */
package unnamed

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Process
import android.provider.Settings
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.Base64
import android.util.SparseArray
import androidx.core.app.AppOpsManagerCompat
import androidx.core.content.ContextCompat
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.i18n.phonenumbers.NumberParseException
import com.google.i18n.phonenumbers.PhoneNumberUtil
import java.io.BufferedReader
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InputStreamReader
import java.io.ObjectInputStream
import java.io.ObjectOutputStream
import java.io.Serializable
import java.nio.charset.Charset
import java.util.Locale
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

object DeviceUtil {

    //google service
    @JvmStatic
    fun isPlayServicesAvailable(context: Context): Boolean {
        val googleApi = GoogleApiAvailability.getInstance()
        val result = googleApi.isGooglePlayServicesAvailable(context)
        return result == ConnectionResult.SUCCESS
    }

    //                           DECRYPT
    // ==================================================================================

    @JvmStatic
    fun decryptAes(decrypted: String, key: String): String? {
        return try {
            val iv = CRYPT_IV.toByteArray(charset("UTF-8"))
            val ivSpec = IvParameterSpec(iv)
            val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivSpec)
            val original = cipher.doFinal(Base64.decode(decrypted, Base64.DEFAULT))
            String(original, charset("UTF-8"))
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * AES/CBC requires a 16-byte IV, so this constant must encode to exactly 16 UTF-8 bytes or
     * cipher.init throws and both AES methods return null.
     */
    private const val CRYPT_IV = "ivplaceholder123"


    @JvmStatic
    fun encryptAes(encrypted: String, key: String): String? {
        return try {
            val iv = CRYPT_IV.toByteArray(charset("UTF-8"))
            val ivSpec = IvParameterSpec(iv)
            val skeySpec = SecretKeySpec(key.toByteArray(charset("UTF-8")), "AES")
            val cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING")
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivSpec)
            Base64.encode(cipher.doFinal(encrypted.toByteArray(charset("UTF-8"))), Base64.DEFAULT)?.toString(charset("UTF-8"))
        } catch (t: Throwable) {
            null
        }
    }

    //                            DEVICE INFO
    // ==================================================================================

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getCountryIso(paramContext: Context): String? {
        // Without READ_PHONE_STATE the manager stays null, so both telephony sources are skipped
        // and the result comes from the default locale.
        val manager: TelephonyManager? = if (isPermissionDenied(paramContext, "android.permission.READ_PHONE_STATE")) {
            null
        } else {
            paramContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        }

        //first phoneNumber
        val phoneNumber = manager?.line1Number
        // An empty phone number, or one made only of zeros, is treated as absent.
        var iso: String? = if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber!!.matches(Regex("^0*$"))) {
            getRegionFromPhoneNumber(phoneNumber)
        } else {
            null
        }

        //then network country
        if (iso == null) {
            iso = manager?.networkCountryIso
            //then locale
            if (iso.isNullOrEmpty()) {
                val locale = Locale.getDefault()
                iso = locale.country
            }
        }

        // Upper-cases with Locale.US so that, for example, "us" becomes "US" regardless of the
        // device language's casing rules.
        return iso?.uppercase(Locale.US)
    }

    @JvmStatic
    fun getRegionFromPhoneNumber(s: String?): String? {
        if (s == null) return null
        val util = PhoneNumberUtil.getInstance()
        return try {
            // Parsing with no default region only succeeds for numbers in international "+" form;
            // other numbers throw, give null here and let getCountryIso fall through to the
            // network country.
            util.getRegionCodeForNumber(util.parse(s, null))
        } catch (e: NumberParseException) {
            null
        }
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getImei(context: Context): String? {
        // 0 is PackageManager.PERMISSION_GRANTED; without the grant the method returns null
        // without touching TelephonyManager.
        if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == 0) {
            val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
            return try {
                if (Build.VERSION.SDK_INT >= 26) {
                    telephonyManager.imei
                } else {
                    telephonyManager.deviceId
                }
            } catch (t: Throwable) {
                // Any throw from the telephony call, such as a SecurityException, yields null.
                null
            }
        }
        return null
    }

    @SuppressLint("HardwareIds")
    @JvmStatic
    fun getDeviceId(paramContext: Context): String {
        // Never returns null: it gives the IMEI when available, otherwise
        // Settings.Secure.ANDROID_ID, or an empty string when that lookup is null.
        val imie: String? = getImei(paramContext)

        return if (imie.isNullOrEmpty()) {
            Settings.Secure.getString(paramContext.contentResolver, Settings.Secure.ANDROID_ID).orEmpty()
        } else {
            imie
        }
    }

    //                              UTILS
    // ==================================================================================

    /**
     * Returns true when the app op for the permission or the permission itself is not granted.
     * A permission that has no app op is never reported as denied.
     */
    @JvmStatic
    fun isPermissionDenied(context: Context, permission: String): Boolean {
        val op = AppOpsManagerCompat.permissionToOp(permission) ?: return false

        // noteOp records an access of the op for this uid and package as well as returning its
        // mode, so each call is noted by AppOps and is not only a check.
        val appOpsResult = AppOpsManagerCompat.noteOp(
            context,
            op,
            Process.myUid(),
            context.packageName
        )
        val result = ContextCompat.checkSelfPermission(
            context, permission
        )
        return appOpsResult != AppOpsManager.MODE_ALLOWED || result != PackageManager.PERMISSION_GRANTED
    }

    /**
     * Compares position by position, so the requested names and results must arrive in the same
     * order as permission, and a name mismatch at an index counts as not granted. Example:
     * permission [A, B], grantPermissions [A, B] and results [GRANTED, DENIED] sum to 1, not 2, so
     * the result is false.
     */
    @JvmStatic
    fun areAllPermissionsGranted(
        grantPermissions: Array<String>,
        grantResults: IntArray,
        permission: Array<String>
    ): Boolean {
        var result = 0

        for (i in grantPermissions.indices) {
            if (permission[i] == grantPermissions[i]) {
                val r = if (grantResults[i] == PackageManager.PERMISSION_GRANTED) 1 else 0
                result += r
            }
        }

        return result == permission.size
    }

    @JvmStatic
    fun isAppOnTop(context: Context): Boolean {
        val activityManager: ActivityManager =
            context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        return try {
            val tasks: List<ActivityManager.RunningTaskInfo> =
                activityManager.getRunningTasks(1) ?: return false
            tasks.isNotEmpty() && tasks[0].topActivity?.packageName?.equals(context.packageName) == true
        } catch (ex: Exception) {
            false
        }
    }

    /**
     * Sizes the buffer from available() and decodes the bytes as UTF-8; any failure, including a
     * missing asset, gives null.
     */
    fun readAssetText(filename: String, context: Context): String? {
        return try {
            val inputStream: InputStream = context.assets.open(filename)
            val buffer = ByteArray(inputStream.available())
            inputStream.read(buffer)
            inputStream.close()
            String(buffer, Charset.forName("UTF-8"))
        } catch (t: Throwable) {
            null
        }
    }

    /**
     * Serializes the object to a byte array and reads it back, which gives a new object graph with
     * no references shared with the input. Every reachable object must be Serializable, and
     * serialization errors are not caught, so they reach the caller. Null input returns null.
     */
    fun <T : Serializable> deepCopy(serializable: T?): T? {
        if (serializable ==null) return null

        val bos = ByteArrayOutputStream()
        val oos = ObjectOutputStream(bos)
        oos.writeObject(serializable)
        oos.close()
        val bin = ByteArrayInputStream(bos.toByteArray())
        val ois = ObjectInputStream(bin)
        val clone= ois.readObject()
        return clone as T
    }

    @JvmStatic
    fun isMiui(): Boolean = !TextUtils.isEmpty(getMiuiVersionName())

    /**
     * Runs getprop for the MIUI version property and returns the first output line. An empty or
     * null line makes isMiui false, and any failure to run the command also returns null.
     */
    fun getMiuiVersionName(): String? {
        val line: String?
        var reader: BufferedReader? = null
        return try {
            val p = Runtime.getRuntime().exec("getprop ro.miui.ui.version.name")
            reader = BufferedReader(
                InputStreamReader(p.inputStream),
                1024
            )
            line = reader.readLine()
            reader.close()
            line
        } catch (ex: Throwable) {
            null
        }
        finally{
            try {
                reader?.close()
            } catch (ignore: Throwable) {
                ignore.printStackTrace()
            }
        }
    }

    /**
     * Each line of countries.dat becomes a Country carrying its zero-based line index. The first
     * list keeps file order, and the SparseArray groups countries by mCountryCode, so two lines
     * with the same code end up in one list of size 2. On an IOException the lists built so far
     * are returned.
     */
    fun loadCountryList(context: Context): Pair<ArrayList<Country>, SparseArray<ArrayList<Country>>> {
        val lookupSparseArray = SparseArray<ArrayList<Country>>()
        // 233 is only the initial capacity; extra lines just grow the list.
        val allCountriesList = ArrayList<Country>(233)
        var reader: BufferedReader? = null
        try {
            val inputStream =
                context.applicationContext.assets.open("countries.dat")

            reader = BufferedReader(InputStreamReader(inputStream, "UTF-8"))
            var countryIndex = 0
            for (line in reader.readLines()) {
                val c = Country(line, countryIndex)
                allCountriesList.add(c)
                var countryList = lookupSparseArray.get(c.mCountryCode)
                if (countryList == null) {
                    countryList = ArrayList()
                    lookupSparseArray.put(c.mCountryCode, countryList)
                }
                countryList.add(c)
                countryIndex++
            }
        } catch (_: IOException) {
        } finally {
            try {
                reader?.close()
            } catch (_: IOException) {
            }
        }

        return Pair(allCountriesList, lookupSparseArray)
    }

    @JvmStatic
    fun isServiceRunning(
        context: Context, serviceClass: Class<*>
    ): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // Int.MAX_VALUE asks for every running service, and a match needs both this class name and
        // this app's package.
        for (service in manager.getRunningServices(Int.MAX_VALUE)) {
            if (serviceClass.name == service.service.className && context.packageName == service.service.packageName) {
                return true
            }
        }
        return false
    }

}
