/*
 * Turns alarm broadcasts into user notifications, following one of two paths by the intent's
 * action. A "reminder" action loads the booking named by its "bookId" extra and posts a
 * reservation notice that opens MainActivity carrying a BookUpdateEvent2. Any other action reads a
 * time and a title and message from extras, and posts only while that time is still ahead and
 * location is enabled. Both paths need dbSource, which onReceive injects before anything reads it,
 * and both clear the app's other notifications first so only the newest alert remains.
 */
package com.ralvalix.driver.data.source

import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.RingtoneManager
import androidx.core.app.NotificationCompat
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.woma.driver.R
import dagger.android.AndroidInjection
import java.util.Calendar
import javax.inject.Inject
import unnamed.BookUpdateEvent2
import unnamed.Booking2
import unnamed.DateFormatter
import unnamed.DriverPersistentStore

class AlarmReceiver : BroadcastReceiver() {

    /**
     * Filled by AndroidInjection.inject in onReceive; it is unset until then, so no code may read
     * it earlier.
     */
    @Inject
    lateinit var dbSource: DriverPersistentStore

    /**
     * Needs a booking with a non-null pickUpTime and pickup, since both are force-unwrapped when
     * the time and address are formatted.
     */
    private fun showReservationNotification(book: Booking2, context: Context) {
        // Formats the pickup time in the pickup's own timezone, passing the fleet-active flag so
        // the formatter can vary the output.
        val pickupTime = DateFormatter.format(book.pickUpTime!!, book.pickup!!.timezone, dbSource.isFleetActive())
        val dstAddress = book.pickup!!.address
        val msg = context.getString(R.string.title_reservation_notification, book.bookId, pickupTime, dstAddress)
        val event = BookUpdateEvent2(book)
        val notificationIntentContent = Intent(context, MainActivity::class.java)
        notificationIntentContent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        notificationIntentContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // The booking travels as an event extra so MainActivity can act on that booking when the
        // notification is tapped.
        notificationIntentContent.putExtra("event", event)

        // FLAG_CANCEL_CURRENT replaces any earlier pending intent with request code 0, so a tap
        // always delivers this booking's extras rather than stale ones.
        val pendingContent = PendingIntent.getActivity(context, 0, notificationIntentContent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = context.getString(R.string.app_name)
        val style = NotificationCompat.BigTextStyle()
        style.setBigContentTitle(title)
        style.bigText(msg)

        val builder = NotificationCompat.Builder(context, "8959869")
                .setSubText(msg)
                .setContentTitle(title)
                .setContentText(msg)
                .setNumber(1)
                .setSmallIcon(R.drawable.ic_notify)
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setSound(alarmSound)
                .setColor(Color.WHITE)
                .setStyle(style)
                .setContentIntent(pendingContent)

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes every notification this app is showing before posting, so only this reminder
        // remains.
        notificationManager.cancelAll()
        notificationManager.notify("", 8769, builder.build())
    }

    override fun onReceive(context: Context?, notificationIntent: Intent?) {
        // Both arguments are platform-nullable, and nothing can be shown without either of them.
        if (context == null || notificationIntent == null) return
        AndroidInjection.inject(this, context)

        when (notificationIntent.action) {
            "reminder" -> { // reservation reminder
                // A notification is posted only when the store returns a booking for the given id.
                val b = dbSource.getBook(notificationIntent.getStringExtra("bookId") ?: "")
                if (b != null) showReservationNotification(b, context)
            }

            else -> {
                // With no time extra there is nothing to schedule against, so the broadcast is
                // dropped.
                val hourMin = notificationIntent.getStringExtra("ALARM_NOTIFY_TIME") ?: return
                // Expects "hour:minute" text; for "14:05" this yields hour 14, and the next line
                // yields minute 7.
                val hour = hourMin.split(":")[0].toInt()
                val minute = hourMin.split(":")[1].toInt() + 2

                // Builds today's date at the given hour and minute plus two; the default lenient
                // Calendar rolls minute 61 into the next hour.
                val alarmCalendar = Calendar.getInstance()
                alarmCalendar.timeInMillis = System.currentTimeMillis()
                alarmCalendar[Calendar.HOUR_OF_DAY] = hour
                alarmCalendar[Calendar.MINUTE] = minute
                // Posts only while location is enabled and the shifted time has not passed; an
                // alarm for "14:05" handled at 14:08 posts nothing.
                if (!dbSource.isLocationEnabled() || System.currentTimeMillis() >= alarmCalendar.timeInMillis) {
                    return
                }
                val title = notificationIntent.getStringExtra("ALARM_NOTIFY_TITLE") ?: ""
                val message = notificationIntent.getStringExtra("ALARM_NOTIFY_MSS") ?: ""

                // A driver who is offline is sent to LauncherActivity, and an online driver to
                // MainActivity.
                val activity = if (!dbSource.isDriverOnline()) LauncherActivity::class.java else MainActivity::class.java
                val notificationIntentContent = Intent(context, activity)
                notificationIntentContent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                notificationIntentContent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                // Marks the launch as coming from this alarm so the target activity can tell it
                // apart from a normal start.
                notificationIntentContent.putExtra("eventAlarm", true)

                val pendingContent = PendingIntent.getActivity(context, 0, notificationIntentContent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
                val alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
                val app = context.getString(R.string.app_name)
                val style = NotificationCompat.BigTextStyle()
                style.setBigContentTitle(title)
                style.bigText(message)

                val builder = NotificationCompat.Builder(context, "8959869")
                        .setSubText(app)
                        .setContentTitle(title)
                        .setContentText(message)
                        .setNumber(1)
                        .setSmallIcon(R.drawable.ic_notify)
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true)
                        .setSound(alarmSound)
                        .setColor(Color.WHITE)
                        .setStyle(style)
                        .setContentIntent(pendingContent)

                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.cancelAll()
                notificationManager.notify("", 6720, builder.build())
            }
        }
    }
}
