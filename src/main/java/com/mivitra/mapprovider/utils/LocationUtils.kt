/*
 * Gathers the location checks and the screens they open. checkPlayServices looks at Google Play
 * services availability and then, through checkLocation, compares the device's location mode with
 * the one required. On a match the callback runs; otherwise SettingActivity opens and shows
 * SettingDialog until its onResume finds the mode satisfied and finishes. SettingDialog can open
 * LocationAdviceActivity, which shows a guide page picked by mode and OS version, while
 * requestPermission and isBetterLocation cover permission prompts and ranking of fixes. Each
 * dialog fragment reads its settings from arguments built by its newInstance.
 */
package com.mivitra.mapprovider.utils

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import kotlin.system.exitProcess
import com.woma.driver.R

object LocationUtils {
    /**
     * Two nulls compare equal; a null and a non-null string never do.
     */
    fun equalsNullable(a: String?, b: String?): Boolean = if (a == null) b == null else a == b

    // requiredMode 13 accepts either GPS with network (1) or GPS only (3)
    private fun checkLocation(activity: FragmentActivity, requiredMode: Int, openSettingDialog: Boolean = true, function: () -> Unit) {
        val mode: Int = getLocationMode(activity)
        val isHighAccuracy = arrayOf(1, 3).contains(mode)
        if (isHighAccuracy && requiredMode == 13 || mode == 1 && requiredMode == 1 || mode == 3 && requiredMode == 3) {
            function.invoke()
        } else {
            // SettingActivity passes false here, so its own onResume check does not start another
            // copy of itself; a failure to start the activity is swallowed.
            if (openSettingDialog) {
                try {
                    activity.startActivity(SettingActivity.createIntent(activity, requiredMode))
                }catch (t: Throwable) {}
            }
        }
    }

    // 1: GPS and network, 2: network only, 3: GPS only, 0: none
    @JvmStatic
    fun getLocationMode(context: Context): Int {
        val manager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

        val gpsEnabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
        val networkEnabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)

        // Both providers on takes priority over either alone, so each state maps to exactly one
        // code.
        return if (gpsEnabled && networkEnabled) 1
        else if (networkEnabled) 2
        else if (gpsEnabled) 3
        else 0
    }

    @JvmStatic
    fun checkPlayServices(activity: FragmentActivity, requestCode: Int, requestLocation: Int,
                                  function: () -> Unit) {
        val googleAPI = GoogleApiAvailability.getInstance()
        val result = googleAPI.isGooglePlayServicesAvailable(activity)
        // Missing or invalid services do not stop the flow: only the location mode is checked, the
        // same as on SUCCESS.
        if (result == ConnectionResult.SERVICE_INVALID || result == ConnectionResult.SERVICE_MISSING) {
            checkLocation(activity,requestLocation, function = function)
        }else {
            if (result != ConnectionResult.SUCCESS) {
                // A resolvable error shows the services dialog and does not run function; an
                // unresolvable one runs function without checking the location mode.
                if (googleAPI.isUserResolvableError(result)) {
                    GooglePlayErrorDialog.newInstance(requestCode, result)
                        .show(activity.supportFragmentManager, "errorDialog")
                } else {
                    function.invoke()
                }
            }else {
                checkLocation(activity,requestLocation, function = function)
            }
        }
    }

    @JvmStatic
    fun requestPermission(activity: FragmentActivity, requestCode: Int, permission: String, finishOnDismiss: Boolean) {
        // When the platform reports that a rationale is due, the dialog explains first; otherwise
        // the system prompt is shown directly with the same request code.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            PermissionRationaleDialog.newInstance(requestCode, finishOnDismiss)
                .show(activity.supportFragmentManager, "dialog")
        }else{
            ActivityCompat.requestPermissions(activity, arrayOf(permission), requestCode)
        }
    }

    /**
     * Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    @JvmStatic
    fun isBetterLocation(location: Location, currentBestLocation: Location?): Boolean {
        if (currentBestLocation == null) {
            // A new location is always better than no location
            return true
        }

        // Check whether the new location fix is newer or older
        val timeDelta = location.time - currentBestLocation.time
        // TWO_MINUTES holds 20,000 ms, so a gap over 20 s counts as significant in either
        // direction.
        val isSignificantlyNewer = timeDelta > TWO_MINUTES
        val isSignificantlyOlder = timeDelta < -TWO_MINUTES
        val isNewer = timeDelta > 0

        // Check whether the new location fix is more or less accurate
        val accuracyDelta = (location.accuracy - currentBestLocation.accuracy).toInt()
        val isLessAccurate = accuracyDelta > 0
        val isMoreAccurate = accuracyDelta < 0
        val isSignificantlyLessAccurate = accuracyDelta > 30

        // distanceTo is in metres, so the new fix must lie more than 5 m from the current one.
        val isDistanceBigger = currentBestLocation.distanceTo(location) > 5

        // If it's been more than twenty seconds since the current location, the new location is not
        // much less accurate and lies farther away, use it because the user has likely moved
        if (isSignificantlyNewer && !isSignificantlyLessAccurate && isDistanceBigger) {
            return true
            // If the new location is more than twenty seconds older, it must be worse
        } else if (isSignificantlyOlder) {
            return false
        }

        // Check if the old and new location are from the same provider
        val isFromSameProvider = equalsNullable(location.provider, currentBestLocation.provider)

        // Determine location quality using a combination of timeliness and accuracy
        return isMoreAccurate || isNewer && !isLessAccurate || isNewer && !isSignificantlyLessAccurate && isFromSameProvider

    }

    /**
     * Used for both the newer and the older threshold in isBetterLocation.
     */
    private const val TWO_MINUTES = 1000 * 20

    /**
     * Shows a web guide for the location mode passed in the requiredMode extra.
     */
    class LocationAdviceActivity : AppCompatActivity() {
        @SuppressLint("SetJavaScriptEnabled")
        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.location_advice_act)
            // A missing extra falls back to 13, the mode that accepts GPS with or without network.
            val requiredMode: Int = intent.getIntExtra("requiredMode", 13)
            val wvTerm = findViewById<View>(R.id.wvTerm) as WebView
            setSupportActionBar(findViewById(R.id.toolbar))
            with (supportActionBar) {
               this?.setDisplayHomeAsUpEnabled(true)
               this?.title = ""
            }
            wvTerm.settings.useWideViewPort = true
            wvTerm.settings.javaScriptEnabled = true
            // Android 9 (P) and later get one set of pages and earlier versions another; within
            // each set, 3 and 13 have their own page and any other mode gets the high-accuracy
            // page.
            wvTerm.loadUrl(
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    when (requiredMode) {
                        3 -> "https://guides.example/guide/LocationSettingGuide_Android_9.0_GPS_only.html"
                        13 -> "https://guides.example/guide/LocationSettingGuide_Android_9.0.html"
                        else -> "https://guides.example/guide/LocationSettingGuide_Android_9.0_High_accuracy.html"
                    }
                }else {
                    when (requiredMode) {
                        3 -> "https://guides.example/guide/LocationSettingGuide_Android_4.4_GPS_only.html"
                        13 -> "https://guides.example/guide/LocationSettingGuide_Android_4.4.html"
                        else -> "https://guides.example/guide/LocationSettingGuide_Android_4.4_High_accuracy.html"
                    }
                }
            )

        }

        override fun onOptionsItemSelected(item: MenuItem): Boolean {
            // The toolbar's up arrow closes the guide and returns to the caller.
            if (item.itemId == android.R.id.home) {
                finish()
            }
            return super.onOptionsItemSelected(item)
        }

        companion object {
            fun createIntent(context: Context, requiredMode: Int) : Intent {
               return Intent(
                   context,
                   LocationAdviceActivity::class.java
               ).putExtra(
                   "requiredMode",
                   requiredMode
               )
            }
        }
    }

    /**
     * Opened by checkLocation when the mode does not match; it stays open until onResume sees the
     * required mode.
     */
    class SettingActivity: AppCompatActivity() {
        private var requiredMode = 13

        private fun showSettingDialog() {
            SettingDialog
                .newInstance(true, requiredMode)
                .show(
                    supportFragmentManager,
                    "SettingDialog"
                )
        }

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            requiredMode = intent.getIntExtra("requiredMode", 13)
            // The dialog is built with finish set to true, so closing it also finishes this
            // activity.
            showSettingDialog()
        }

        override fun onNewIntent(intent: Intent?) {
            super.onNewIntent(intent)
            intent ?: return
            this.requiredMode = intent.getIntExtra("requiredMode", 13)
            // Looks the dialog up by the tag used in showSettingDialog, so a second intent does
            // not stack another one; an open dialog keeps the mode it was built with, while
            // onResume checks the new mode.
            val dialog = supportFragmentManager.findFragmentByTag("SettingDialog")
            if (dialog == null) {
                showSettingDialog()
            }
        }

        override fun onResume() {
            super.onResume()
            // Runs on every return, including from the system settings screen; openSettingDialog
            // is false, so a still-wrong mode leaves this activity as it is instead of launching
            // it again.
            checkLocation(this, requiredMode, false) {
                finish()
            }
        }

        companion object {
            fun createIntent(context: Context, requiredMode: Int) : Intent {
                return Intent(context, SettingActivity::class.java).putExtra(
                    "requiredMode",
                    requiredMode
                )
            }
        }

    }

    /**
     * Blocking notice about mock locations: it cannot be cancelled and its only button ends the
     * app.
     */
    class MockLocationDialog : DialogFragment() {

        private var finishOnDismiss = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            finishOnDismiss = args.getBoolean(FINISH)
            val activity = activity!!
            val dialog = AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
            dialog.setCancelable(false)
            dialog.setMessage(R.string.error_mock_location)
            // finishOnDismiss is cleared first, so onDismiss does not finish the activity a second
            // time; exitProcess(0) then ends the whole process.
            dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                finishOnDismiss = false
                getActivity()?.finish()
                System.runFinalization()
                exitProcess(0)
            }
            return dialog.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = getActivity()
            // Only reached with the flag still set when the dialog closes without going through
            // OK.
            if (finishOnDismiss && activity != null) {
                activity.finish()
            }
        }

        companion object {
            private const val FINISH = "finish"


            fun newInstance(finish : Boolean) : MockLocationDialog{
                val args = Bundle()
                args.putBoolean(FINISH, finish)
                val fragment = MockLocationDialog()
                fragment.arguments = args
                return fragment
            }

        }
    }


    /**
     * Wraps the Play services resolution dialog in a fragment; requestCode is the code that the
     * resolution's result is returned with.
     */
    class GooglePlayErrorDialog : DialogFragment() {

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            val requestCode = args.getInt(REQUEST_CODE)
            val errorCode = args.getInt(ERROR_CODE)
            val dialog = GoogleApiAvailability.getInstance().getErrorDialog(
                activity,
                errorCode,
                requestCode
            )
            // The dialog here and the fragment in newInstance are both non-cancelable, so back
            // presses and outside taps do not close it.
            dialog.setCancelable(false)
            return dialog
        }

        companion object {
            private const val REQUEST_CODE = "requestCode"
            private const val ERROR_CODE = "errorCode"

            fun newInstance(requestCode: Int, errorCode: Int): GooglePlayErrorDialog {
                val args = Bundle()
                args.putInt(REQUEST_CODE, requestCode)
                args.putInt(ERROR_CODE, errorCode)
                val fragment = GooglePlayErrorDialog()
                fragment.setCancelable(false)
                fragment.arguments = args
                return fragment
            }
        }
    }


    /**
     * Explains why location is needed before the permission is asked for again.
     */
    class PermissionRationaleDialog : DialogFragment() {
        private var finishOnDismiss = false

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            val requestCode = args.getInt(REQUEST_CODE)
            finishOnDismiss = args.getBoolean(FINISH)
            val activity = activity!!
            val dialog = AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
            dialog.setMessage(R.string.requesting_location_access_rationale)
            // OK asks for ACCESS_FINE_LOCATION through this fragment with the stored request code
            // and clears finishOnDismiss, so the host stays open while the prompt shows.
            dialog.setPositiveButton(android.R.string.ok) { _, _ ->
                requestPermissions(
                    arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                    requestCode
                )
                finishOnDismiss = false
            }
            dialog.setCancelable(false)
            // Cancel ends the activity and the whole process, clearing the flag first so onDismiss
            // does not finish the activity too.
            dialog.setNegativeButton(android.R.string.cancel) { _, _ ->
                finishOnDismiss = false
                getActivity()!!.finish()
                System.runFinalization()
                exitProcess(0)
            }
            return dialog.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = getActivity()
            if (finishOnDismiss && activity != null) {
                activity.finish()
            }
        }

        companion object {
            private const val REQUEST_CODE = "requestCode"
            private const val FINISH = "finish"

            fun newInstance(requestCode: Int, finish: Boolean): PermissionRationaleDialog {
                val args = Bundle()
                args.putInt(REQUEST_CODE, requestCode)
                args.putBoolean(FINISH, finish)
                val fragment = PermissionRationaleDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }


    /**
     * Tells the user which location mode is needed and offers a guide or the settings screen.
     */
    class SettingDialog : DialogFragment() {
        private var finishOnDismiss = false
        private var requiredMode = 13

        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            val args = arguments!!
            finishOnDismiss = args.getBoolean(FINISH)
            requiredMode = args.getInt("requiredMode", 13)
            val activity = activity!!
            val dialog = AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
            dialog.setCancelable(false)
            // 3 asks for GPS only, 13 for high accuracy and anything else for location in general;
            // the mode is read back from the arguments, defaulting to 13.
            dialog.setMessage(when (requiredMode) {
                3 -> R.string.setting_location_gps
                13 -> R.string.setting_location_high_gps
                else-> R.string.setting_location
            })

           // Opens the guide for the same mode; as an AlertDialog button it also closes the
           // dialog, which finishes the host when finishOnDismiss is set.
           dialog.setNeutralButton(R.string.how) { _, _ ->
               startActivity(LocationAdviceActivity.createIntent(activity, this.requiredMode))
           }
           // Opens the system location source settings; coming back to SettingActivity triggers
           // its onResume check.
           dialog.setPositiveButton(R.string.go_setting) { _, _ ->
                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                startActivity(intent)
            }
            return dialog.create()
        }

        override fun onDismiss(dialog: DialogInterface) {
            super.onDismiss(dialog)
            val activity = getActivity()
            if (finishOnDismiss && activity != null) {
                activity.finish()
            }
        }

        companion object {
            private const val FINISH = "finish"


            /**
             * requiredMode is stored under its literal key, which onCreateDialog reads back with
             * the same default of 13.
             */
            fun newInstance(finish: Boolean, requiredMode: Int): SettingDialog {
                val args = Bundle()
                args.putBoolean(FINISH, finish)
                args.putInt("requiredMode", requiredMode)
                val fragment = SettingDialog()
                fragment.arguments = args
                return fragment
            }
        }
    }

}
