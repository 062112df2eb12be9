/*
 * Runs voice-over-IP calling as an unbound Android service that owns a LinphoneManager for its
 * lifetime. onCreate injects the repository and notifier, builds the manager from fleet voip
 * settings, and routes every call-state change into notifications and CallActivity. The companion
 * drives it from outside: startVoipService starts the service, waits until
 * LinphoneManager.instance exists, then registers the account or tears the manager down.
 * checkAndCall calls that first and keeps the waiting invite in the shared scope job, which
 * startVoipService reads to end the call screen when registration cannot happen.
 */
package com.ralvalix.driver.data.source

import android.app.Service
import android.content.Context
import android.content.Intent
import android.os.IBinder
import com.ralvalix.driver.ui.voip.CallActivity
import com.woma.driver.R
import dagger.android.AndroidInjection
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.linphone.core.Call
import unnamed.AccountSettings
import unnamed.AppDeviceInfo
import unnamed.fleetVoip
import unnamed.balance
import unnamed.isVoipEnabled
import unnamed.serverName
import unnamed.BookRepository
import unnamed.BookingNotifier
import unnamed.AppConfig
import unnamed.DeviceUtil
import unnamed.LinphoneManager
import unnamed.LocalRemoteRepository

class QUpVoipImpl : Service() {

    @Inject
    lateinit var repository: LocalRemoteRepository

    @Inject
    lateinit var notification: BookingNotifier

    /**
     * Guards injection so repository and notification are set once per instance before fleetVoip
     * is read below.
     */
    private var started = false

    lateinit var voiceIPService: LinphoneManager

    override fun onCreate() {
        super.onCreate()
        if (!started) {
            AndroidInjection.inject(this)
            started = true
        }
        val appName = getString(R.string.app_name)
        val version = AppDeviceInfo.appVersion
        val userAgent = "$appName - Android: $version"
        val voip = repository.fleetVoip()
        // Null flags count as false; with no fleet voip settings the manager receives null account
        // settings.
        val accountSettings = if (voip != null) {
            AccountSettings(voip.enableIPv6 == true, voip.enableStun == true, voip.enableTurn == true,
                    voip.enableICE == true, voip.enableTLS == true, voip.stunServer, voip.turnUser, voip.turnPassword)
        } else null

        // The first callback gets each call-state change; End, Released and Error clear the call
        // notification, and only a Released call whose log says Missed also shows a missed-call
        // notice.
        voiceIPService = LinphoneManager(applicationContext, userAgent, { state: Call.State, call: Call ->
            if (state == Call.State.End || state == Call.State.Released || state == Call.State.Error) {
                if (state == Call.State.Released) {
                    val callLog = call.callLog
                    if (callLog.status == Call.Status.Missed) notification.showMissedCall()
                }
                notification.cancelCallNotification()
            }
            // Every state change, including ending ones, starts CallActivity with that state so
            // the screen can update or close.
            val incomingIntent = Intent(this, CallActivity::class.java)
            incomingIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            incomingIntent.putExtra("callState", state)
            startActivity(incomingIntent)
        }, { data: Any -> AppConfig.log("QUpVoipImpl", "voip", data) }, accountSettings)
    }

    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        // Tears down the manager created in onCreate when the service stops.
        voiceIPService.destroy()
        super.onDestroy()
    }

    /**
     * When the user removes the app's task, every call in the current core is ended and the
     * service stops itself, which leads on to onDestroy.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        val core = LinphoneManager.currentCore()
        core?.terminateAllCalls()
        notification.cancelCallNotification()
        stopSelf()
    }

    companion object {
        /**
         * Holds the job waiting to place an outgoing invite; an active job means a call screen is
         * waiting for registration.
         */
        var scope: Job? = null

        fun stopVoip(context: Context) {
            val service = Intent(context, QUpVoipImpl::class.java)
            context.stopService(service)
        }

        fun startVoipService(context: Context, dbSource: BookRepository) {
            CoroutineScope(Dispatchers.IO).launch {
                startServiceNotRunning(context)
                // Polls every 100 ms until the service's onCreate has created the manager
                // instance.
                while (LinphoneManager.instance == null) delay(100)
                val balance = dbSource.balance
                val voipAccount = balance?.voipAccount
                // If voip is disabled or any credential is missing, the manager is torn down
                // instead of registered, and a call waiting for it ends: its invite stops waiting and
                // the call screen closes.
                if (!dbSource.isVoipEnabled() || balance == null || voipAccount == null
                        || voipAccount.username.isNullOrEmpty() || voipAccount.password.isNullOrEmpty()) {
                    LinphoneManager.instance?.destroy()
                    if (scope?.isActive == true) context.startActivity(CallActivity.createIntent(context, Call.State.End))
                    scope?.cancel()
                } else {
                    LinphoneManager.instance?.registerAccount(voipAccount.username, voipAccount.password,
                            voipAccount.domain, balance.firstName, dbSource.serverName)
                }
            }
        }

        fun checkAndCall(context: Context, dbSource: BookRepository, callToNumber: String?, displayName: String?, bookId: String?) {
            if (callToNumber.isNullOrEmpty()) return
            startVoipService(context, dbSource) // starting the voip service
            // Cancels any earlier waiting invite so only the latest requested number is dialled.
            scope?.cancel()
            scope = CoroutineScope(Dispatchers.IO).launch {
                // The invite goes out only after registration, which startVoipService above
                // triggers.
                while (!LinphoneManager.isRegistered()) delay(100)
                LinphoneManager.instance?.inviteAddress(callToNumber, dbSource.serverName, bookId)
            }
            // The call screen opens at once in OutgoingInit, before registration completes.
            val call = CallActivity.createIntent(context, Call.State.OutgoingInit, displayName = displayName)
            context.startActivity(call)
        }

        private fun startServiceNotRunning(context: Context) {
            // Skips starting when the service already runs, so onCreate and a new manager are not
            // repeated.
            if (!DeviceUtil.isServiceRunning(context, QUpVoipImpl::class.java)) {
                val service = Intent(context, QUpVoipImpl::class.java)
                service.putExtra("startByUser", true)
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        context.startService(service)
                    } catch (error: Throwable) {
                        // failures to start the service are ignored
                    }
                }
            }
        }
    }
}
