/*
 * Turns booking, message, queue, call and push events into Android notifications, activity
 * launches and event-bus posts. Most entry points post an event on the injected bus, pick a target
 * activity from the app state and the payload, and pass an Intent to showNotification.
 * showNotification wraps that Intent in a PendingIntent and posts it under the shared tag
 * "direct_tag" with the caller's id. Other paths build their own notifications, with action
 * buttons, full-screen intents or fixed ids that matching cancel methods reuse. getContext2
 * supplies the context throughout, and companion flags plus offerTimer hold state shared across
 * instances and calls.
 */
package unnamed

import androidx.core.app.NotificationCompat

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import com.ralvalix.driver.BaseApplication
import com.ralvalix.driver.currentContext
import com.ralvalix.driver.ui.banking_info.BankingInfoActivity
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.delivery.DeliveryActivity
import com.ralvalix.driver.ui.dipatching.DispatchActivity
import com.ralvalix.driver.ui.documents.DocumentsActivity
import com.ralvalix.driver.ui.emergency.EmergencyActivity
import com.ralvalix.driver.ui.launcher.LauncherActivity
import com.ralvalix.driver.ui.main.MainActivity
import com.ralvalix.driver.ui.main.more.location.LocationAdviceActivity
import com.ralvalix.driver.ui.main.more.profile.ProfileActivity
import com.ralvalix.driver.ui.main.more.setting.SettingActivity
import com.ralvalix.driver.ui.messages.MessagesActivity
import com.ralvalix.driver.ui.notification.NotificationActivity
import com.ralvalix.driver.ui.notification.detail.NotificationDetailActivity
import com.ralvalix.driver.ui.referral.ReferralActivity
import com.ralvalix.driver.ui.schedule_detail.ScheduleDetailActivity
import com.ralvalix.driver.ui.trip_detail.TripDetailActivity
import com.ralvalix.driver.ui.voip.CallActivity
import com.ralvalix.driver.ui.wallets.ListWalletsActivity
import com.ralvalix.driver.ui.wallets.credit_wallet.CreditWalletActivity
import com.mivitra.lib.library.LifecycleTracker
import com.woma.driver.R
import java.io.InputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.Locale
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import org.json.JSONObject
import org.linphone.core.Call
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

/**
 * Methods check app state in one of two ways: lifecycleTracker.isForeground() or
 * DeviceUtil.isAppOnTop(context). Every event this class emits goes through bus before or in place
 * of any notification.
 */
class BookingNotifier @Inject constructor(
        private val appContext: Context,
        private val bus: EventBus,
        private val lifecycleTracker: LifecycleTracker
) {

    /**
     * Kept in the companion, so these values are shared by every instance for the life of the
     * process.
     */
    companion object {
        /**
         * Set when the location advice notification is posted and cleared only by
         * showLocationAdvice(1). While it is true, further advice requests return early.
         */
        var locationAdviceShown = false
        /**
         * Set by showConnectionError so that at most one connection notification is shown.
         * cancelReminder clears it.
         */
        var bookingNotified = false

        /**
         * Expiry timer of the most recent offer. showOfferNotification disposes the previous one
         * before starting a new one, so at most one offer expiry is pending.
         */
        var offerTimer: Disposable? = null
    }

    /**
     * Posts the booking update, then picks a target: status 3 or 15 opens BooksActivity, any other
     * status opens DeliveryActivity. A notification with id book.hashCode() is posted in every
     * case, so a later call whose booking hashes the same replaces it.
     */
    fun showBookNotification(book: Booking2, isFcm: Boolean) {
        book.isFCM = isFcm
        val bookUpdateEvent = BookUpdateEvent2(book)
        bus.post(bookUpdateEvent)
        val context = getContext2().applicationContext
        val clsToOpen: Intent

        if (book.status in arrayOf(3, 15)) {
            // bookId must be non-null here; the !! throws otherwise.
            clsToOpen = BooksActivity.Launcher.newIntent(context, book.bookId!!, null, null).putExtra("isFCM", isFcm)
            // Launches at once unless the booking came by FCM while the app is in the background.
            // In that case only the notification leads to the screen.
            if (!isFcm || lifecycleTracker.isForeground()) {
                context.startActivity(clsToOpen)
            }
        } else {
            clsToOpen = DeliveryActivity.createIntent(context, book).putExtra("isFCM", isFcm)
        }
        showNotification(book.hashCode(), book.msg, clsToOpen)
    }

    fun showPushNotification(model: NotifyModel) {
        // Both downloads run on the calling thread through downloadBitmap. A download that fails
        // yields null, and the notification is then built without that image.
        val largeImage = downloadBitmap(model.thumbnail)
        // The big image is fetched only when image is non-null and non-empty; the thumbnail is
        // always attempted.
        if (model.image == null || model.image?.isEmpty() == true) {
            buildPushNotification(model, null, largeImage)
        } else {
            val bigImage = downloadBitmap(model.image)
            buildPushNotification(model, bigImage, largeImage)
        }
    }

    /**
     * First builds an Intent from the deeplink. Only when an Intent was built does it play a sound
     * and post the notification. An http or https link yields an Intent only when it contains
     * "facebook". Any other web link, a null deeplink or an unrecognised scheme leaves shareIntent
     * null, and nothing is shown.
     */
    fun buildPushNotification(model: NotifyModel, bitmap: Bitmap?, thumbnail: Bitmap?) {
        val deeplink = model.deeplink
        // A null deeplink parses as an empty Uri, whose scheme and host are both null.
        val uri = Uri.parse(deeplink ?: "")
        val scheme = uri.scheme
        val host = uri.host

        /* BUILD INTENT*/
        var shareIntent: Intent? = null
        val context = getContext2()

        if (deeplink != null && (deeplink.contains("https://") || deeplink.contains("http://"))) {
            shareIntent = when {
                // If buildFacebookLink or the parse throws, the raw web link is opened in a plain
                // ACTION_VIEW intent instead.
                deeplink.contains("facebook") -> try {
                    Intent(Intent.ACTION_VIEW).apply {
                        data = Uri.parse(buildFacebookLink(context, deeplink))
                    }
                } catch (e: Exception) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(deeplink))
                }
                else -> null
            }
        } else if ("woma_d".replace("_", "").equals(scheme, false)) {

            shareIntent = Intent().apply {
                // Assigning flags replaces any earlier flags, and CLEAR_TOP is then added on top.
                // NEW_TASK is set because the context may be the Application.
                flags = (Intent.FLAG_ACTIVITY_NEW_TASK)
                addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

                // campaignId is copied only when it is present and non-empty.
                if (model.campaignId.isNullOrEmpty().not()) {
                    putExtra("campaignId", model.campaignId)
                }
                putExtra("is_from_notification", true)
                setClass(context, MainActivity::class.java)
            }

            // An unknown host, or a Uri with no host, falls back to MainActivity.
            if (host != null) {
                when (host) {
                    "profile" -> {
                        shareIntent.setClass(context, ProfileActivity::class.java)
                    }

                    "wallet" -> {
                        val type = uri.getQueryParameter("type")
                        val action = uri.getQueryParameter("action")
                        // subType is added only when the type query value is non-empty.
                        if (!type.isNullOrEmpty()) {
                            shareIntent.putExtra("subType", type)
                        }
                        if (host.isNotEmpty()) {
                            shareIntent.putExtra("subAction", action)
                        }
                        shareIntent.setClass(context, ListWalletsActivity::class.java)
                    }

                    "refer" -> {
                        val action = uri.getQueryParameter("action")
                        if (host.isNotEmpty()) {
                            shareIntent.putExtra("subAction", action)
                        }
                        shareIntent.setClass(context, ReferralActivity::class.java)
                    }
                    "document" -> {
                        shareIntent.setClass(context, DocumentsActivity::class.java)
                    }
                    "setting" -> {
                        shareIntent.setClass(context, SettingActivity::class.java)
                    }

                    "map" -> {
                        // map, report and job all stay on MainActivity and name the section in
                        // actionInMain. report and job also pass the type query value in a second
                        // extra.
                        shareIntent.putExtra("actionInMain", "map")
                        shareIntent.setClass(context, MainActivity::class.java)
                    }
                    "report" -> {
                        shareIntent.putExtra("actionInReport", uri.getQueryParameter("type"))
                        shareIntent.putExtra("actionInMain", "report")
                        shareIntent.setClass(context, MainActivity::class.java)
                    }
                    "inbox" -> {
                        // womad://inbox/<id> opens that message; womad://inbox alone opens the list.
                        val notiId = uri.lastPathSegment
                        if (notiId.isNullOrEmpty()) {
                            shareIntent.setClass(context, NotificationActivity::class.java)
                        } else {
                            shareIntent.putExtra("inboxId", notiId)
                            shareIntent.setClass(context, NotificationDetailActivity::class.java)
                        }
                    }
                    "bankInfo" -> {
                        shareIntent.setClass(context, BankingInfoActivity::class.java)
                    }
                    "emergency" -> {
                        val action = uri.getQueryParameter("action")
                        if (host.isNotEmpty()) {
                            shareIntent.putExtra("subAction", action)
                        }
                        shareIntent.setClass(context, EmergencyActivity::class.java)
                    }
                    "job" -> {
                        shareIntent.putExtra("actionInMain", "job")
                        shareIntent.putExtra("actionInJob", uri.getQueryParameter("type"))
                        shareIntent.setClass(context, MainActivity::class.java)
                    }
                    else -> {
                        shareIntent.setClass(context, MainActivity::class.java)
                    }
                }
            } else {
                shareIntent.setClass(context, MainActivity::class.java)
            }
        }

        /* BUILD PUSH NOTIFICATION*/
        if (shareIntent != null) {
            // The request code is the current time truncated to Int, so it differs from call to
            // call. FLAG_CANCEL_CURRENT therefore leaves alone the PendingIntent of an earlier
            // push that is still on screen.
            val pendingIntent = PendingIntent.getActivity(
                    context,
                    System.currentTimeMillis().toInt(),
                    shareIntent,
                    immutableCancelCurrentFlags()
            )

            val sound = model.sound
            // The four named sounds map to raw resources in this package. Any other value, null
            // included, uses the system's default notification sound.
            val defaultSoundUri: Uri = when (sound) {
                "noti_1" -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_1")
                "noti_2" -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_2")
                "noti_3" -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_3")
                "noti_4" -> Uri.parse("android.resource://" + context.packageName + "/raw/sound_4")
                else -> RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            }

            // The sound is played here through RingtoneManager, not by the notification. If the
            // ringtone cannot be created or played, the error is printed and the notification is
            // still posted.
            try {
                RingtoneManager.getRingtone(context.applicationContext, defaultSoundUri).play()
            } catch (e: Throwable) {
                /* CAN NOT CREATE RINGTONE*/
                e.printStackTrace()
            }

            // channel_03 is created with no sound, so the channel does not play a second tone over
            // the ringtone. Creating a channel that already exists does not reset settings the
            // user has changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                        "channel_03",
                        "Notification",
                        NotificationManager.IMPORTANCE_HIGH
                )

                channel.description = "Rider notification"
                channel.setSound(null, null)

                context.getSystemService(NotificationManager::class.java)!!.createNotificationChannel(channel)
            }

            // Both picture styles are built even when bitmap is null. They are only applied in the
            // bitmap branch below.
            val bigPictureStyleLarge = NotificationCompat.BigPictureStyle()
            bigPictureStyleLarge.bigPicture(bitmap)

            val bigPictureStyleSmall = NotificationCompat.BigPictureStyle()
            bigPictureStyleSmall.bigPicture(bitmap)
            // The small variant clears the large icon in the expanded view, so the icon shows only
            // while the notification is collapsed.
            bigPictureStyleSmall.bigLargeIcon(null)

            val textStyle = NotificationCompat.BigTextStyle()
            textStyle.setBigContentTitle(model.title)
            textStyle.bigText(model.body)

            val notiBuilder = NotificationCompat.Builder(context, "channel_03").apply {
                setTicker(model.title)
                setContentTitle(model.title)
                setContentText(model.body)
                setSmallIcon(R.drawable.ic_notify)
                // Priority 1 is PRIORITY_HIGH and defaults 2 is DEFAULT_VIBRATE. On devices before
                // O the builder therefore vibrates but adds no sound of its own.
                setPriority(1)
                setAutoCancel(true)
                setDefaults(2)
                setLargeIcon(bitmap)
                setContentIntent(pendingIntent)
                setStyle(textStyle)
            }

            // imageMode is compared in lower case. "large" shows the picture when expanded and no
            // icon. "small" keeps the text style and shows the thumbnail, or else the image, as
            // the icon. Any other value, null included, shows both the icon and the expanded
            // picture. Without a big image none of this applies, and the large icon stays null
            // even when a thumbnail was downloaded.
            if (bitmap != null) {
                when (model.imageMode?.toLowerCase(Locale.US)) {
                    "large" -> {
                        notiBuilder.setLargeIcon(null)
                        notiBuilder.setStyle(bigPictureStyleLarge)
                    }
                    "small" -> {
                        notiBuilder.setLargeIcon(thumbnail ?: bitmap)
                    }
                    else -> {
                        notiBuilder.setLargeIcon(thumbnail ?: bitmap)
                        notiBuilder.setStyle(bigPictureStyleSmall)
                    }
                }
            }

            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // The id is time-based, so each push is a separate notification and none replaces
            // another.
            notificationManager.notify("direct_tag", System.currentTimeMillis().toInt(), notiBuilder.build())
        }
    }

    /**
     * Only posts a SyncRequestEvent; it shows nothing.
     */
    fun postSyncEvent() {
        bus.post(SyncRequestEvent())
    }

    fun postBookingResponse(response: Booking2) {
        bus.post(BookingResponseEvent(response))
    }

    fun postEvent(model: BookUpdateEvent2) {
        bus.post(model)
    }

    /**
     * Posts the message event first. The target is MainActivity when the app is on top and
     * LauncherActivity otherwise. The time-based id keeps each message as its own notification.
     */
    fun showMessageNotification(context: Context, mess: String, model: UserMessageEvent) {
        bus.post(model)
        val intent = if (DeviceUtil.isAppOnTop(context)) {
            Intent(context, MainActivity::class.java)
        } else {
            Intent(context, LauncherActivity::class.java)
        }

        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        showNotification(System.currentTimeMillis().toInt(), mess, intent)
    }

    /**
     * Unlike the other booking methods, this one both posts a notification and starts MainActivity
     * at once. showNotification adds is_from_notification=true to this same Intent before
     * startActivity runs, so the launched activity sees that extra too.
     */
    fun showBookStartNotification(book: Booking2) {
        val bookUpdateEvent = BookUpdateEvent2(book)
        bus.post(bookUpdateEvent)
        val context = getContext2()
        val clsToOpen = MainActivity.createIntent(context, false)
        clsToOpen.putExtra("event", bookUpdateEvent)
        showNotification(book.hashCode(), book.msg, clsToOpen)
        appContext.startActivity(clsToOpen)
    }

    /**
     * Uses book.hashCode() as its id, like showBookNotification. For bookings that hash the same,
     * the two methods therefore replace each other's notification.
     */
    fun showBookUpdateNotification(book: Booking2) {
        val bookUpdateEvent = BookUpdateEvent2(book)
        bus.post(bookUpdateEvent)
        val context = getContext2()
        val clsToOpen = Intent(context, MainActivity::class.java)
        clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        clsToOpen.putExtra("event", bookUpdateEvent)
        showNotification(book.hashCode(), book.msg, clsToOpen)
    }

    /**
     * Posts a LoadingState before notifying. The Intent carries a new, empty CreditWalletData
     * rather than anything from model; only model.id's hash is used, as the notification id.
     */
    fun showCreditWalletNotification(model: TopupResult, msg: String) {
        bus.post(LoadingState(true, "notify"))

        val context = getContext2()

        val intent = Intent(context, CreditWalletActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("CreditWalletBalance", CreditWalletData())

        showNotification(model.id.hashCode(), msg, intent)
    }

    fun showScheduleNotification(book: Booking2) {
        val bookUpdateEvent = ScheduleEvent(book)
        bus.post(bookUpdateEvent)
        val context = getContext2()
        // A null tripId is passed as an empty string.
        val clsToOpen = ScheduleDetailActivity.createIntent(context, book.tripId ?: "", 1)
        clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        showNotification(book.hashCode(), book.msg, clsToOpen)
    }

    fun showMissedCall() {
        val context = getContext2()
        val clsToOpen = Intent()
        clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        val msg = context.getString(R.string.voip_missed_call)
        // A fixed id, so repeated missed calls collapse into a single notification.
        showNotification(3045982, msg, clsToOpen)
    }

    /**
     * Blocks the calling thread while it fetches. Any failure ends in null with the error
     * swallowed: a null or malformed URL, a network error, or a stream that BitmapFactory cannot
     * decode. The connection is disconnected in finally whether or not decoding succeeded.
     */
    fun downloadBitmap(url: String?): Bitmap? {
        var bitmap: Bitmap? = null
        try {
            val connection = URL(url).openConnection() as HttpURLConnection
            try {
                connection.doInput = true
                connection.connect()
                val inputStream: InputStream = connection.inputStream
                bitmap = inputStream.use { BitmapFactory.decodeStream(it) }
            } finally {
                connection.disconnect()
            }
        } catch (e: Throwable) {
        }
        return bitmap
    }

    /** Prefers the application's current context when one is available. */
    fun getContext2(): Context {
        // When an Activity is current, callers get it. Checks such as context !is MainActivity
        // rely on that to skip relaunching the screen already shown. Otherwise the Application is
        // returned.
        val context = appContext
        if (context is BaseApplication) {
            val current = context.currentContext
            if (current != null) {
                return current
            }
        }
        return appContext
    }

    /** Opens the link in the Facebook app when a recent enough version is installed. */
    fun buildFacebookLink(context: Context, url: String): String {
        var link = url
        val packageManager = context.packageManager
        try {
            // If the installed version code is at or above the threshold, the link becomes a
            // facewebmodal link that wraps url; below the threshold it becomes a fixed page link.
            // If the app is not installed, NameNotFoundException is caught and url is returned
            // unchanged.
            link = if (packageManager.getPackageInfo("com.facebook.katana", 0).versionCode >= 3002850)
                "fb://facewebmodal/f?href=$url" else "fb://page/example"
        } catch (e: PackageManager.NameNotFoundException) {
        }
        return link
    }

    /**
     * Runs in this order: stamp and store the book, start the alert, replace the previous timer,
     * notify if in the background, start the expiry timer, and launch DispatchActivity.
     * offerInterval is in milliseconds and must be non-null. For example, a value of 15000 makes
     * OfferTimeoutConsumer run 15 seconds later.
     */
    fun showOfferNotification(book: Booking2, dbSource: BookRepository, fcm: Boolean) {
        book.receivedTime = System.currentTimeMillis()
        // If the repository does not accept the book, nothing else happens: no sound,
        // notification, timer or launch.
        if (!dbSource.addBook(book)) return

        val context = getContext2().applicationContext
        val sound = AlertSoundManager
        // Vibration and tone start even in the foreground. OfferTimeoutConsumer stops them when
        // the offer expires.
        sound.startVibration(context)
        sound.playRequestTone(context)
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        //cancel handlers
        offerTimer?.apply {
            // Because the request notification uses one fixed id and the sound is shared, the
            // newest timer's expiry also clears whatever an earlier offer left behind.
            if (!isDisposed)
                dispose()
        }

        //show request notification
        if (!lifecycleTracker.isForeground()) {
            // The request notification is shown only in the background. updateStatus 5 and the
            // posted event follow it only on that path.
            showNewRequest(context, book, notificationManager, dbSource, fcm)
            book.updateStatus = 5
            bus.post(BookUpdateEvent2(book))
            // Logging failures are caught so they never interrupt the offer flow.
            try {
                val json = JSONObject()
                json.put("message", "book showing notification")
                json.put("fcm", fcm)
                json.put("bookId", book.bookId)
                AppConfig.log("NotificationService", "rqJob", json)
            } catch (e: Throwable) {
            }

        }

        //expire the offer after its interval
        offerTimer = Observable.timer(book.offerInterval!!.toLong(), TimeUnit.MILLISECONDS)
                .subscribeOn(Schedulers.io())
                .subscribe(OfferTimeoutConsumer(dbSource, book, notificationManager), IgnoreErrorConsumer)

        /*** LAUNCH unless it came by fcm while in background */
        if (!fcm || lifecycleTracker.isForeground()) {
            // Uses the same rule as showBookNotification: no launch when the offer came by FCM
            // while the app is in the background.
            val clsToOpen = DispatchActivity.createIntent(context, book.bookId)
            clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            context.startActivity(clsToOpen)
        }

    }

    /**
     * Posts the update, then shows a notification with two actions. Call opens the dialer;
     * continue, which is also the tap action, opens MainActivity with the booking event.
     */
    fun showCallOrContinue(book: Booking2, phone: String?) {
        val bookUpdateEvent = BookUpdateEvent2(book)
        bus.post(bookUpdateEvent)
        val context = getContext2()
        val intent = Intent(context, MainActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.putExtra("event", bookUpdateEvent)
        // The request code is the notification's id, so another booking's push keeps this one's
        // intent.
        val pendingIntentContinue = PendingIntent.getActivity(context, book.hashCode(), intent, immutableCancelCurrentFlags())

        // This and the continue intent differ in action and target, so they stay separate
        // PendingIntents.
        val callIntent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${phone ?: ""}"))
        // ACTION_DIAL opens the dialer with the number filled in but does not place the call. A
        // null phone gives "tel:" with no number. Request code 0 is shared by every call action
        // built here.
        val pendingIntentCall = PendingIntent.getActivity(context, 0, callIntent, immutableCancelCurrentFlags())

        val msg = book.msg
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(context.getString(R.string.app_name))
        bigTextStyle.bigText(msg)

        val notiBuilder = NotificationCompat.Builder(context, "8959869").apply {
            setTicker(msg)
            setContentTitle(context.getString(R.string.app_name))
            setContentText(msg)
            // Visibility 1 is VISIBILITY_PUBLIC and defaults -1 is DEFAULT_ALL (sound, vibration
            // and lights). The same values recur in the builders below.
            setVisibility(1)
            setSmallIcon(R.drawable.ic_notify)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setDefaults(-1)
            setPriority(1)
            setStyle(bigTextStyle)
            addAction(android.R.color.transparent, context.getString(R.string.call), pendingIntentCall)
            addAction(android.R.color.transparent, context.getString(R.string.continue_ride), pendingIntentContinue)
            setContentIntent(pendingIntentContinue)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", book.hashCode(), notiBuilder.build())
    }

    /**
     * Shows no notification. It posts the update and, only when onTrip is exactly false (null does
     * not count), a ProfileInfo with status 2, then starts BooksActivity directly. bookId must be
     * non-null.
     */
    fun openBookWithMessage(onTrip: Boolean?, book: Booking2, msg: String) {
        book.msg = msg
        val bookUpdateEvent = BookUpdateEvent2(book)
        bus.post(bookUpdateEvent)
        if (onTrip == false) {
            val onLine = ProfileInfo()
            onLine.status = 2
            bus.post(onLine)
        }

        val context = getContext2()
        val intent = BooksActivity.Launcher.newCompleteIntent(context, book.bookId!!, msg, bookUpdateEvent)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        context.startActivity(intent)
    }

    /**
     * Has three outcomes. In the foreground it opens MessagesActivity unless that is already the
     * current context, in which case only the bus post happens. In the background it notifies
     * under bookId's hash, so every message of one booking replaces a single notification.
     */
    fun openMessages(bookId: String, msg: String, receiveMessage: Message) {
        bus.post(receiveMessage)
        val context = getContext2()
        if (DeviceUtil.isAppOnTop(context)) {
            if (context !is MessagesActivity) {
                val intentOpenApp = Intent(MessagesActivity.createIntent(context, bookId))
                intentOpenApp.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intentOpenApp.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intentOpenApp)
            }
        } else {
            val intent = Intent(MessagesActivity.createIntent(context, bookId))
            showNotification(bookId.hashCode(), msg, intent)
        }
    }

    /**
     * All three PendingIntents target MainActivity through createEnterQueueIntent and carry
     * QueueAction codes 0 (no), 1 (yes) and 2 (open). PendingIntent matching ignores extras, so
     * the distinct request codes 0, 1 and 2 keep FLAG_CANCEL_CURRENT from cancelling one with
     * another. The notification id is model.hashCode().
     */
    fun showQueueJoinConfirm(model: EnterQueue, mess: String?) {
        val context = getContext2()
        val joinYES = QueueAction(model, 1)
        val joinNO = QueueAction(model, 0)
        val openApp = QueueAction(model, 2)

        val cancelPendingIntent = PendingIntent.getActivity(context, 0, MainActivity.createEnterQueueIntent(getContext2(), joinNO), immutableCancelCurrentFlags())
        val joinPendingIntent = PendingIntent.getActivity(context, 1, MainActivity.createEnterQueueIntent(getContext2(), joinYES), immutableCancelCurrentFlags())
        val openAppPendingIntent = PendingIntent.getActivity(context, 2, MainActivity.createEnterQueueIntent(getContext2(), openApp), immutableCancelCurrentFlags())
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val msg = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()

        bigTextStyle.setBigContentTitle(msg)
        bigTextStyle.bigText(mess)

        val notiBuilder = NotificationCompat.Builder(context, "8959869").apply {
            setTicker(mess)
            setContentTitle(msg)
            setContentText(mess)
            setVisibility(1)
            setSmallIcon(R.drawable.ic_notify)
            setPriority(4)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setDefaults(-1)
            setStyle(bigTextStyle)
            addAction(android.R.color.transparent, context.getString(R.string.no), cancelPendingIntent)
            addAction(android.R.color.transparent, context.getString(R.string.yes), joinPendingIntent)
            setContentIntent(openAppPendingIntent)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", model.hashCode(), notiBuilder.build())
    }

    /**
     * Fires only when no connection notification is pending and the app is in the background. An
     * error of -1 selects the can-not-connect text; any other value selects the no-connection
     * text. The fixed id 7568 is the one cancelReminder removes.
     */
    fun showConnectionError(error: Int) {
        if (!bookingNotified && !lifecycleTracker.isForeground()) {
            bookingNotified = true
            val context = getContext2()
            val msg = if (error == -1) context.getString(R.string.error_can_not_connect) else context.getString(R.string.error_no_connection)
            val intent = Intent(context, MainActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

            val pendingIntent = PendingIntent.getActivity(getContext2(), 0, intent, immutableCancelCurrentFlags())
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.setBigContentTitle(getContext2().getString(R.string.app_name))
            bigTextStyle.bigText(msg)

            val notiBuilder = NotificationCompat.Builder(getContext2(), "8959869").apply {
                setTicker(msg)
                setContentTitle(getContext2().getString(R.string.app_name))
                setContentText(msg)
                setVisibility(1)
                setSmallIcon(R.drawable.ic_notify)
                setAutoCancel(true)
                setWhen(System.currentTimeMillis())
                setSound(defaultSoundUri)
                setDefaults(-1)
                setPriority(1)
                setStyle(bigTextStyle)
                setContentIntent(pendingIntent)
                // The same PendingIntent serves as both the tap action and the full-screen intent.
                setFullScreenIntent(pendingIntent, true)
            }

            val notificationManager = getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify("direct_tag", 7568, notiBuilder.build())
        }
    }

    /**
     * Starts CallActivity immediately and also posts the call notification, which reopens the same
     * Intent.
     */
    fun showIncomingCall(msg: String, name: String?, photo: String?) {
        val context = getContext2()
        val callIntent = CallActivity.getIntent(context, Call.State.IncomingReceived, name, photo)
        context.startActivity(callIntent)
        showCallNotification(msg, callIntent, context)
    }

    /**
     * Request code 1 and a fixed id shared with cancelCallNotification. A second incoming call
     * replaces the first notification.
     */
    fun showCallNotification(msg: String, intent: Intent, context: Context) {
        val pendingIntent = PendingIntent.getActivity(context, 1, intent, immutableCancelCurrentFlags())
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val title = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(title)
        bigTextStyle.bigText(msg)

        val notiBuilder = NotificationCompat.Builder(context, "8959869").apply {
            setTicker(msg)
            setContentTitle(title)
            setContentText(msg)
            setVisibility(1)
            setSmallIcon(R.drawable.ic_notify)
            setPriority(4)
            setAutoCancel(true)
            // Ongoing, so the user cannot swipe it away; it stays until cancelCallNotification
            // runs.
            setOngoing(true)
            setSound(defaultSoundUri)
            setDefaults(-1)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
            setFullScreenIntent(pendingIntent, true)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", -1961529314, notiBuilder.build())
    }

    fun cancelReminder() {
        // Clearing the flag re-arms showConnectionError, and the cancelled id matches the one it
        // posts.
        bookingNotified = false
        val notificationManager = getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.cancel("direct_tag", 7568)
    }

    fun cancelCallNotification() {
        val notificationManager = getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Same tag and id as showCallNotification.
        notificationManager.cancel("direct_tag", -1961529314)
    }

    /**
     * Marks the driver as out of the queue before posting, so subscribers read the updated state.
     * showToast tells receivers whether the app is on top. In the foreground MainActivity is
     * brought up unless it is already current; in the background a notification with the kick-out
     * intent is shown.
     */
    fun showKickOutNotification(model: QueueKickModel, dbSource: BookRepository) {
        val context = getContext2()
        dbSource.setInQueue(false)

        val mess = context.getString(R.string.kick_out_queue)
        model.showToast = DeviceUtil.isAppOnTop(context)
        bus.post(model)
        if (DeviceUtil.isAppOnTop(context)) {
            if (context !is MainActivity) {
                val clsToOpen = Intent(context, MainActivity::class.java)
                clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(clsToOpen)
            }
        } else {
            val clsToOpen = MainActivity.createKickoutIntent(context, model)
            showNotification(model.hashCode(), mess, clsToOpen)
        }
    }

    fun confirmJoinQueue(model: EnterQueue) {
        val context = getContext2()
        val mess = context.getString(R.string.confirm_join_queue, model.name)
        // In the foreground it posts the model and brings up MainActivity. In the background it
        // shows the yes/no notification. The message is built either way but only used in the
        // background.
        if (DeviceUtil.isAppOnTop(context)) {
            bus.post(model)
            if (context !is MainActivity) {
                val clsOpen = Intent(context, MainActivity::class.java)
                clsOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                clsOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(clsOpen)
            }
        } else {
            showQueueJoinConfirm(model, mess)
        }
    }

    fun forceJoinQueue(model: ForceQueueModel, dbSource: BookRepository) {
        val context = getContext2()
        // returnCode and the repository updates are applied before the post, so subscribers see
        // the saved queue and position.
        model.returnCode = 1
        dbSource.saveQueueInfo(model.queueInfo)
        dbSource.updateQueue(true, model.queueInfo?.queueId, model.position)
        val mess = context.getString(R.string.force_join_queue, model.queueInfo?.name)
        model.showToast = DeviceUtil.isAppOnTop(context)
        bus.post(model)
        if (DeviceUtil.isAppOnTop(context)) {
            if (context !is MainActivity) {
                val intent = Intent(context, MainActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                context.startActivity(intent)
            }
        } else {
            val clsToOpen = MainActivity.createForceQueueIntent(context, model)
            showNotification(model.hashCode(), mess, clsToOpen)
        }
    }

    /**
     * Posts the received event, then a deleted event carrying id. The notification itself is keyed
     * by notification.id's hash, not by id.
     */
    fun showNotificationDetail(notification: InboxModel, msg: String, id: Int) {
        bus.post(NotificationReceivedEvent(notification))
        bus.post(NotificationDeletedEvent(id))
        val clsToOpen = Intent(getContext2(), NotificationDetailActivity::class.java).putExtra("notification", notification)
        showNotification(notification.id.hashCode(), msg, clsToOpen)
    }

    fun showLocationAdvice(num: Int) {
        val context = getContext2()
        // num 1 clears the flag and removes the advice notification. Any other value shows it once
        // until it is cleared.
        if (num == 1) {
            locationAdviceShown = false
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel("direct_tag", 98689)
        } else {
            if (locationAdviceShown) return
            locationAdviceShown = true
            val mess = context.getString(R.string.update_setting_location)
            val clsToOpen = Intent(context, LocationAdviceActivity::class.java)
            clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            val pendingIntent = PendingIntent.getActivity(getContext2(), 0, clsToOpen, immutableCancelCurrentFlags())
            val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            val bigTextStyle = NotificationCompat.BigTextStyle()
            bigTextStyle.setBigContentTitle(getContext2().getString(R.string.app_name))
            bigTextStyle.bigText(mess)

            val notiBuilder = NotificationCompat.Builder(getContext2(), "8959869").apply {
                setTicker(mess)
                setContentTitle(getContext2().getString(R.string.app_name))
                setContentText(mess)
                setVisibility(1)
                setSmallIcon(R.drawable.ic_notify)
                setAutoCancel(true)
                setWhen(System.currentTimeMillis())
                setSound(defaultSoundUri)
                setDefaults(-1)
                setPriority(2)
                setStyle(bigTextStyle)
                setContentIntent(pendingIntent)
            }
            val notificationManager = getContext2().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.notify("direct_tag", 98689, notiBuilder.build())
        }
    }

    fun showNewRequest(context: Context, book: Booking2, manager: NotificationManager, dbSource: BookRepository, fcm: Boolean) {
        val showFare = dbSource.canShowFare(book.vehicleType)

        // A founder-fund booking uses fare. Otherwise the repository setting picks
        // totalWithoutPromo or fare, and a missing value becomes 0.0. Example: not founder-fund,
        // setting on, totalWithoutPromo null, so fare is 0.0. With destination null and typeRate
        // null, hideFare is then true and the short new_job text is used.
        val fare = if (book.isFounderFund) book.fare ?: 0.0 else if (dbSource.isTotalWithoutPromo()) book.totalWithoutPromo ?: 0.0 else book.fare
                ?: 0.0
        val hideFare = fare == 0.0 && book.destination == null && (book.typeRate ?: 0) == 0

        // let is called without ?., so the message is built even when the pickup or its address is
        // null.
        val mess = book.pickup?.address.let {
            if (showFare && !hideFare) context.getString(R.string.new_request_job_fare, it, CurrencyUtil.format(book.currencyISO, fare)) else context.getString(R.string.new_job, it)
        }
        // is_from_notification is !fcm here, unlike showNotification, which always sets true.
        val clsToOpen = DispatchActivity.createIntent(context, book.bookId).putExtra("is_from_notification", !fcm).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Request codes 1 and 2 keep the tap and accept PendingIntents apart, since both target
        // DispatchActivity for the same bookId.
        val pendingIntent = PendingIntent.getActivity(context, 1, clsToOpen, immutableCancelCurrentFlags())

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val msg = context.getString(R.string.app_name)
        val bigTextStyle = NotificationCompat.BigTextStyle()

        bigTextStyle.setBigContentTitle(msg)
        bigTextStyle.bigText(mess)

        val clsToOpenAccept = DispatchActivity.createIntent(context, book.bookId).putExtra("accept", true).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        val pendingIntentAccept = PendingIntent.getActivity(context, 2, clsToOpenAccept, immutableCancelCurrentFlags())

        val notiBuilder = NotificationCompat.Builder(context, "8959869").apply {
            setTicker(mess)
            setContentTitle(msg)
            setContentText(mess)
            setVisibility(1)
            setSmallIcon(R.drawable.ic_notify)
            setPriority(4)
            setAutoCancel(true)
            setOngoing(true)
            setSound(defaultSoundUri)
            setDefaults(-1)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
            addAction(android.R.color.transparent, context.getString(R.string.accept), pendingIntentAccept)
        }
        // The fixed id is shared with OfferTimeoutConsumer's cancel, and each new request replaces
        // the previous one.
        manager.notify("direct_tag", 108722430, notiBuilder.build())

    }

    /**
     * Shared by most notifying methods. It mutates the caller's Intent, builds a high-visibility
     * text notification titled with the app name, and posts it under notificationId.
     */
    fun showNotification(notificationId: Int, msg: String?, clsToOpen: Intent) {
        clsToOpen.putExtra("is_from_notification", true)
        val context = getContext2()
        // The request code equals the notification id. Re-posting an id cancels and replaces its
        // old PendingIntent along with the notification, while other ids keep theirs.
        val pendingIntent = PendingIntent.getActivity(context, notificationId, clsToOpen, immutableCancelCurrentFlags())
        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        val msgTitle = context.getString(R.string.app_name)

        val bigTextStyle = NotificationCompat.BigTextStyle()
        bigTextStyle.setBigContentTitle(msgTitle)
        bigTextStyle.bigText(msg)

        val notiBuilder = NotificationCompat.Builder(context, "8959869").apply {
            setTicker(msg)
            setContentTitle(msgTitle)
            setContentText(msg)
            setVisibility(1)
            setSmallIcon(R.drawable.ic_notify)
            setPriority(4)
            setAutoCancel(true)
            setSound(defaultSoundUri)
            setDefaults(-1)
            setStyle(bigTextStyle)
            setContentIntent(pendingIntent)
        }

        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.notify("direct_tag", notificationId, notiBuilder.build())
    }

    /**
     * TripStartEvent is always posted. A pre-booking gets a bare Intent. A success opens
     * ScheduleDetailActivity for the trip, a null tripId becoming "". Any other case also posts
     * TripEvent and opens MainActivity.
     */
    fun showTripNotification(msg: String, trip: Trip, isSuccess: Boolean, isPreBooking: Boolean) {
        bus.post(TripStartEvent())
        val context = getContext2()
        val clsToOpen: Intent = if (isPreBooking) {
            Intent()
        } else if (isSuccess) {
            ScheduleDetailActivity.createIntent(context, trip.tripId ?: "", 1)
        } else {
            bus.post(TripEvent())
            Intent(context, MainActivity::class.java)
        }

        clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        showNotification(trip.hashCode(), msg, clsToOpen)
    }

    fun showTripDetailNotification(book: Booking2) {
        val bookUpdateEvent = BookUpdateEvent2(book)
        bus.post(bookUpdateEvent)
        val context = getContext2()

        val clsToOpen = Intent(context, TripDetailActivity::class.java)
        clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Only the bookId is passed to TripDetailActivity, under eventAssignReservation.
        clsToOpen.putExtra("eventAssignReservation", bookUpdateEvent.book.bookId)

        showNotification(book.hashCode(), book.msg, clsToOpen)
    }

    fun showBookIdNotification(book: Booking2) {
        bus.post(BookUpdateEvent2(book))
        // The Intent names no target class and only carries the bookId extra.
        val clsToOpen = Intent()
        clsToOpen.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        clsToOpen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        clsToOpen.putExtra("bookId", book.bookId)
        showNotification(book.hashCode(), book.msg, clsToOpen)
    }

    /**
     * FLAG_IMMUTABLE exists from API 23, so earlier versions get FLAG_CANCEL_CURRENT alone.
     * FLAG_CANCEL_CURRENT cancels any matching existing PendingIntent so the new extras take
     * effect. An older notification that still holds the cancelled one no longer opens anything.
     */
    private fun immutableCancelCurrentFlags(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE
        } else {
            PendingIntent.FLAG_CANCEL_CURRENT
        }
    }


    /**
     * Runs once, on the io scheduler, when an offer's timer fires.
     */
    class OfferTimeoutConsumer(private val dbSource: BookRepository, private val book: Booking2, private val manager: NotificationManager) : Consumer<Long> {

        override fun accept(aLong: Long?) {
            val bookId = book.bookId!!
            val bookLog = dbSource.getBook(bookId)

            // Only a stored book still at status 1 is removed. A book that is missing or has any
            // other status is kept.
            if (bookLog != null && bookLog.status == 1) {
                val bookId = bookLog.bookId!!
                dbSource.removeBook(bookId)
            }

            // Sound and vibration stop and the request notification is cancelled even when the
            // book was not removed.
            val sound = AlertSoundManager
            sound.stopSound()
            sound.stopVibration()
            manager.cancel("direct_tag", 108722430)
        }
    }

    /**
     * Passed as the timer's error handler. Without it, RxJava 2 would send timer errors to
     * RxJavaPlugins as OnErrorNotImplementedException, which crashes by default. Here they are
     * silently dropped.
     */
    object IgnoreErrorConsumer : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {}
    }

}
