/*
 * Shows a dispatch screen that wakes the device, appears over the lock screen and hosts an
 * injected DispatchFragment in contentFrame. onCreate runs in a fixed order: superclass setup,
 * startServiceNotRunning, window and keyguard handling, cancelling a tagged notification, posting
 * a settings notification when the launch intent carries is_from_notification, and finally adding
 * the fragment if the frame is empty. createIntent builds the launch intent that passes bookId in.
 */
package com.ralvalix.driver.ui.dipatching

import android.app.KeyguardManager
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.WindowManager

import androidx.fragment.app.Fragment

import com.ralvalix.driver.AppActivity2
import com.woma.driver.R

import dagger.Lazy

import javax.inject.Inject

import unnamed.DispatchFragment
import unnamed.DispatchViewModel
import unnamed.FragmentUtils
import unnamed.addFragmentToActivity
import androidx.core.app.NotificationCompat

class DispatchActivity : AppActivity2<DispatchViewModel>() {
    // Posts a full-screen notification that opens this app's system settings page
    fun showPermissionNotification() {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        // The package scheme URI points the settings screen at this app's own details page.
        intent.data = Uri.parse("package:" + packageName)
        val body = getString(R.string.setting_permission_require)
        val pendingIntent =
            PendingIntent.getActivity(this, 0, intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), PendingIntent.FLAG_IMMUTABLE)
        val soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(body)
        val builder =
            NotificationCompat.Builder(this, "8959869")
                .setTicker(body)
                .setContentTitle(title)
                .setContentText(body)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setSmallIcon(R.drawable.ic_notify)
                .setPriority(Notification.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setSound(soundUri)
                .setStyle(bigTextStyle)
                .setDefaults(Notification.DEFAULT_ALL)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(pendingIntent, true)
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A later notify with the same tag and id replaces this notification instead of adding
        // another.
        notificationManager.notify("direct_tag", -2001574282, builder.build())
    }

    @JvmField
    @Inject
    var contentFragmentProvider: Lazy<DispatchFragment>? = null

    override val layoutId: Int get() {
        return R.layout.dispatch_act
    }

    override val viewModelClass: Class<DispatchViewModel> get() {
        return DispatchViewModel::class.java
    }

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers without an activity context start this screen, and a
         * null bookId is still stored under the bookId key.
         */
        fun createIntent(context: Context, bookId: String?): Intent {
            return Intent(context, DispatchActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .putExtra("bookId", bookId)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        startServiceNotRunning()

        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
        )
        // Show over the lock screen and wake the display
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
            val km = getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager
            // Dismissal is requested only while the keyguard is locked, and the empty callback
            // ignores whether it succeeds.
            if (km.isKeyguardLocked) {
                km.requestDismissKeyguard(
                    this@DispatchActivity,
                    object : KeyguardManager.KeyguardDismissCallback() {}
                )
            }
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED)
            window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD)
        }

        val notificationService = getSystemService("notification") as NotificationManager
        // Cancel removes only a notification posted with both this tag and this id.
        notificationService.cancel("direct_tag", 108722430)

        if (intent.getBooleanExtra("is_from_notification", false)) {
            showPermissionNotification()
        }

        // After recreation the fragment manager restores the earlier fragment, so this check keeps
        // a second copy from being added.
        if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
            FragmentUtils.addFragmentToActivity(
                this,
                contentFragmentProvider?.get() as Fragment,
                R.id.contentFrame
            )
        }
    }
}
