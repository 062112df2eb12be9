/*
 * Wraps one Linphone Core for a SIP calling client. Construction copies bundled config resources
 * into the app's files directory, forwards library logs, then creates, configures and starts a
 * Core, publishes itself as the companion `instance`, and posts Core.iterate to the main thread
 * every 20 ms. Callers then register an account, place calls tagged with custom headers, and
 * accept or terminate calls. CoreListener handles each call state by managing ringtone, ringback,
 * audio mode, focus and a busy flag, then passes the state on to the supplied listener. Logs and
 * state changes reach the caller as JSONObjects through `logger`, and destroy undoes the setup.
 */
package unnamed

import com.woma.driver.R
import android.content.Context
import android.media.AudioManager
import android.media.Ringtone
import android.media.RingtoneManager
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.Vibrator
import android.telephony.TelephonyManager
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.util.Locale
import java.util.Timer
import java.util.TimerTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.json.JSONObject
import org.linphone.core.Call
import org.linphone.core.Core
import org.linphone.core.CoreListenerStub
import org.linphone.core.EcCalibratorStatus
import org.linphone.core.Factory
import org.linphone.core.LogCollectionState
import org.linphone.core.LogLevel
import org.linphone.core.LoggingService
import org.linphone.core.LoggingServiceListener
import org.linphone.core.PayloadType
import org.linphone.core.PresenceBasicStatus
import org.linphone.core.ProxyConfig
import org.linphone.core.Reason
import org.linphone.core.RegistrationState
import org.linphone.core.TransportType
import org.linphone.core.tools.H264Helper
import org.linphone.core.tools.Log

/**
 * In the shown code every value passed to this callback is a JSONObject.
 */
typealias LinphoneMessageListener = (Any) -> Unit
/**
 * `listener` receives each call state after CoreListener has handled it. A null `accountSettings`
 * gives UDP, IPv6 off, STUN, TURN and ICE off, and the restricted audio codec list.
 */
class LinphoneManager(
    val context: Context ,
    private val userAgent: String,
    listener: (Call.State , Call) -> Unit,
    val logger: LinphoneMessageListener,
    private val accountSettings: AccountSettings?
) {
    companion object {
        /**
         * Assigned at the end of init and cleared in destroy, so the static helpers return null
         * before construction finishes or after destroy. Only the most recently constructed
         * manager can be reached here.
         */
        var instance: LinphoneManager? = null
        /**
         * Kept in the companion so stopRingtone can be called without an instance. It is shared by
         * all managers.
         */
        private var incomingRingtone: Ringtone? = null
        fun currentCore(): Core? {
         return instance?.core
        }
        fun currentInstance(): LinphoneManager? {
            return instance
        }
        /**
         * Returns false when there is no instance or no default proxy config, or when the state is
         * anything but Ok, such as Progress.
         */
        fun isRegistered(): Boolean {
            val core = currentCore()
            return core?.defaultProxyConfig?.state == RegistrationState.Ok
        }

        fun stopRingtone()
        {
            if (incomingRingtone?.isPlaying == true) {
                incomingRingtone?.stop()
            }
        }

        /**
         * Removes every proxy config and every auth info, including TURN credentials added by
         * configureCore.
         */
        fun clearAccounts() {
            currentCore()?.apply {
                clearProxyConfig()
                clearAllAuthInfo()
            }
        }

    }

    /**
     * CoreListener sets this once a call rings and clears it when the last call ends. While it is
     * true, a further IncomingReceived call is declined as busy.
     */
    private var gsmCallActive = false
    val isGsmCallActive: Boolean
        get() = gsmCallActive
    /**
     * Stops focus from being requested twice. It is reset only when the last call ends.
     */
    private var audioFocusGranted = false
    /**
     * Drives the ringback loop started on OutgoingRinging. Setting it false ends that loop at its
     * next wake-up, within 3 s.
     */
    private var ringing = false

    private lateinit var handler: Handler
    private var ringbackTone: Ringtone? = null
    private lateinit var audioManager: AudioManager
    private lateinit var coreListener: CoreListenerStub
    private var core: Core? = null
    /**
     * openFileOutput writes into this same directory. So copyRawResource, given a bare file name,
     * creates the files that these path properties point to.
     */
    private var basePath: String = context.filesDir.absolutePath
    val assistantConfigPath: String
        get() = "$basePath/default_assistant_create.rc"

    val configPath: String
        get() = "$basePath/.linphonerc"

    val linphoneConfigPath: String
        get() = "$basePath/linphonerc"

    /**
     * The timer thread only posts work to `handler`, so Core.iterate always runs on the main
     * looper.
     */
    private val timer = Timer("Linphone scheduler")
    private val logListener = LogForwarder(logger)

    /**
     * Returns false when there is no core or the address cannot be interpreted. Otherwise it
     * returns true once the invite is issued, whatever becomes of the call.
     */
    fun inviteAddress(
        address: String,
        server: String,
        nursing: String?
    ): Boolean {
        val core = this.core ?: return false

        // With a default account, the address is normalized against that account, so a bare
        // username can be completed with its domain. Without one, the core interprets the raw
        // string.
        val remoteAddress = core.defaultProxyConfig?.normalizeSipUri(address)
            ?: core.interpretUrl(address)

        val params = core.createCallParams(null)

        // The server name is matched case-insensitively. For example, "SEA_GOJO" and "sea" both
        // give "2", and any unknown name gives "6". registerAccount uses the same table, so the
        // two must change together.
        val qdl = when (server.lowercase(Locale.US)) {
            "aws" -> "1"
            "beta" -> "0"
            "me" -> "3"
            "sea_gojo" -> "2"
            "sea" -> "2"
            "avis" -> "4"
            else -> "6"
        }
        params.addCustomHeader("qd", qdl)
        // terminateCalls later selects calls by this header. `nursing` may be null.
        params.addCustomHeader("bookId", nursing)
        params.enableVideo(false)
        params.enableVideoMulticast(false)
        // Low-bandwidth mode is on whenever isHighSpeedConnected says no, for example on EDGE or
        // with no active network.
        params.enableLowBandwidth(!isHighSpeedConnected(context))
        params.audioBandwidthLimit = 0

        remoteAddress?.let {
            core.inviteAddressWithParams(it, params)
        } ?: return false

        return true
    }

    /**
     * The order matters: ringing stops first, closed presence is published while the core still
     * runs, and the listener is detached before stop so state changes raised during shutdown
     * bypass CoreListener.
     */
    fun destroy() {
        stopRinging()
        core?.apply {
            closePresence()
            removeListener(coreListener)
            stop()
        }
        // The Factory logging service is global. Without this removal it would keep forwarding to
        // this manager's logger.
        Factory.instance().apply {
            loggingService.removeListener(logListener)
        }
        // No further iterate posts are scheduled. Posts already queued see a null `core` and do
        // nothing.
        timer.cancel()
        core = null
        instance = null
    }

    /**
     * Called every 3 s by the OutgoingRinging loop. Each call stops the previous tone and plays
     * the raw `ringback` resource again, and all errors are ignored.
     */
    fun playRingback(context: Context) {
        try {
            stopRingback()
            val ringbackUri = Uri.parse("android.resource://${context.packageName}/raw/ringback")
            ringbackTone = RingtoneManager.getRingtone(context.applicationContext, ringbackUri)
            ringbackTone?.play()
        } catch (e: Throwable) { }
    }

    /**
     * Plays the system default ringtone. It loops only on API 28 and later; on older versions it
     * plays once.
     */
    fun startRinging(context: Context) {
        try {
            stopRingtone()
            incomingRingtone = RingtoneManager.getRingtone(
                context,
                RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)
            )
            audioManager.mode = AudioManager.MODE_RINGTONE
            requestAudioFocus(AudioManager.STREAM_RING)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                incomingRingtone?.isLooping = true
            }
            incomingRingtone?.play()
        } catch (e: Throwable) { }
    }

    /**
     * Focus is requested with no change listener, so a later loss of focus is never noticed. Once
     * focus is granted, later requests are skipped. For example, after ringing has taken focus on
     * STREAM_RING, the STREAM_VOICE_CALL request on StreamsRunning does nothing.
     */
    private fun requestAudioFocus(streamType: Int) {
        if (!audioFocusGranted) {
            val result = audioManager.requestAudioFocus(
                null,
                streamType,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_EXCLUSIVE
            )
            if (result == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                audioFocusGranted = true
            }
        }
    }

    private fun setInCallMode() {
        // OutgoingInit and StreamsRunning both call this, so the check avoids setting the mode
        // again.
        if (audioManager.mode == AudioManager.MODE_IN_COMMUNICATION) return
        audioManager.mode = AudioManager.MODE_IN_COMMUNICATION
    }

    /**
     * Setting true pauses every call on the core. Setting false only clears the flag; no call is
     * resumed.
     */
    fun setGsmCallActive(active: Boolean) {
        gsmCallActive = active
        if (active) {
            core?.pauseAllCalls()
        }
    }

    fun stopRingback() {
        ringbackTone?.apply {
            if (isPlaying) stop()
        }
    }

    /**
     * With null, every call is terminated. Otherwise only calls whose bookId header equals
     * `nursing` are terminated, so calls without the header are kept. It reads the core through
     * the companion `instance`, not `this.core`.
     */
    fun terminateCalls(nursing: String? = null) {
        val core = currentCore() ?: return
        for (call in core.calls) {
            val callNursing = call.params.getCustomHeader("bookId")
            if (nursing == null || callNursing == nursing) {
                call.terminate()
            }
        }
    }
    /**
     * Returns false only when `call` is null or no instance exists. The accept parameters are
     * derived from the call, and low bandwidth is applied as in inviteAddress.
     */
    fun acceptCall(call: Call?): Boolean {
        if (call == null) return false
        val core = currentCore() ?: return false
        val params = core.createCallParams(call)
        val lowBandwidth = !isHighSpeedConnected(context)
        params?.enableLowBandwidth(lowBandwidth)
        call.acceptWithParams(params)

        return true
    }
    /**
     * The presence model is set to Closed and assigned back, so the core takes up the changed
     * status.
     */
    fun closePresence() {
        core?.apply {
            presenceModel.apply {
                setBasicStatus(PresenceBasicStatus.Closed)
            }.also { setPresenceModel(it) }
        }
    }

    /**
     * When the default account already has the same username and the same transport, it is only
     * re-registered. Only these two values are compared, so a changed password or domain alone
     * keeps the existing account. For example, an existing UDP account for "alice" with tlsEnabled
     * now true compares "udp" to "tls" and is rebuilt.
     */
    fun registerAccount(
        username: String?,
        password: String?,
        domain: String?,
        displayName: String?,
        server: String
    ) {
        val core = this.core ?: return
        val proxyConfig = core.defaultProxyConfig

        val tls = if(accountSettings?.tlsEnabled == true)  TransportType.Tls else TransportType.Udp
        val currentUsername = proxyConfig?.findAuthInfo()?.username
        if (currentUsername == username && proxyConfig?.transport?.lowercase(Locale.US) == tls.name.lowercase(Locale.US)) {
            core.ensureRegistered()
            return
        }

        core.clearProxyConfig()
        // Loads the assistant file written by copyDefaultConfigs. It provides the `xmlrpc_url`
        // read next.
        core.loadConfigFromXml(assistantConfigPath)

        val accountCreator = core.createAccountCreator(
            core.config.getString("assistant", "xmlrpc_url", null)
        )
        accountCreator.apply {
            reset()
            setLanguage(Locale.getDefault().language)
            setUsername(username)
            setDomain(domain)
            setPassword(password)
            setDisplayName(displayName)
            setTransport(tls)
        }

        val newProxyConfig = accountCreator.createProxyConfig()
        // The server address is parsed, forced onto the chosen transport, and also used as the
        // route.
        val address = Factory.instance().createAddress(newProxyConfig.serverAddr)
        if (address != null) {
            try {
                address.setTransport(tls)
                newProxyConfig.setServerAddr(address.asString())
                newProxyConfig.setRoute(address.asString())
            } catch (error: NumberFormatException) {
                Log.e(error)
            }
        }

        val qdl = when (server.lowercase(Locale.US)) {
            "aws" -> "1"
            "beta" -> "0"
            "me" -> "3"
            "sea_gojo" -> "2"
            "sea" -> "2"
            "avis" -> "4"
            else -> "6"
        }

        newProxyConfig.setCustomHeader("qd", qdl)
        newProxyConfig.isPushNotificationAllowed = false


        core.defaultProxyConfig = newProxyConfig
    }

    /**
     * Runs in init before the core starts. If the certificate folder cannot be created, that is
     * only logged.
     */
    fun configureCore(core: Core) {
        val filesDirm = context.filesDir
        val certifPath = "${filesDirm.absolutePath}/user-certs"

        val folder = File(certifPath)
        if (!folder.exists()) {
            if (!folder.mkdir()) {
                Log.e("$certifPath can't be created.")
            }
        }

        createConfigFile()
        core.userCertificatesPath = certifPath
        core.setUserAgent(userAgent, "4.4.1")

        val netRegister = accountSettings?.ipv6Enabled ?: false
        core.enableIpv6(netRegister)
        core.enableAdaptiveRateControl(true)
        // The library's own tones are turned off; this class plays ringtone and ringback through
        // Android Ringtone instead.
        core.ring = null
        core.ringback = null
        core.config.setBool("app", "show_service_notification", true)
        core.config.setBool("app", "java_logger", true)
        core.config.setInt("audio", "codec_bitrate_limit", 36)

        // Without TLS, including when settings are null, only G722, PCMU and PCMA stay enabled and
        // every other audio payload type is disabled. With TLS, the codec list is left as it is.
        if (accountSettings?.tlsEnabled != true) {
            core.audioPayloadTypes.forEach { pt: PayloadType? ->
                val codecs = arrayOf("G722", "PCMU", "PCMA")
                pt?.enable(
                    codecs.contains(pt.mimeType)
                )
            }
        }

        val natPolicy = core.natPolicy
        val stunServer = accountSettings?.stunServer
        // A null or empty setting falls back to a fixed public STUN host. The server is set even
        // when STUN is disabled.
        val stunServerFallback = if (stunServer.isNullOrEmpty()) "stun.linphone.org" else stunServer
        natPolicy.apply {
            setStunServer(stunServerFallback)
            enableStun(accountSettings?.stunEnabled ?: false)
            // TURN is enabled only when the username and password are both non-empty and
            // turnEnabled is true. Elvis binds tighter than &&, so a null turnEnabled counts as
            // false.
            val turnExists = !accountSettings?.turnUsername.isNullOrEmpty() &&
                    !accountSettings?.turnPassword.isNullOrEmpty() &&
                    accountSettings?.turnEnabled ?: false

            enableTurn(turnExists)
            enableIce(accountSettings?.iceEnabled ?: false)
        }

        // TURN credentials are stored as an auth info keyed by username. An existing entry is
        // cloned, removed, updated and added back; otherwise a new one is created with the
        // username as both username and userid.
        val turnUser = accountSettings?.turnUsername
        if (!turnUser.isNullOrEmpty()) {
            val turnPassword = accountSettings?.turnPassword
            val authInfo = core.findAuthInfo(null, turnUser, null)
            if (authInfo != null) {
                val clonedAuthInfo = authInfo.clone()
                core.removeAuthInfo(authInfo)
                clonedAuthInfo.username = turnUser
                clonedAuthInfo.userid = turnUser
                clonedAuthInfo.password = turnPassword
                core.addAuthInfo(clonedAuthInfo)
            } else {
                val newAuthInfo = Factory.instance().createAuthInfo(
                    turnUser, turnUser,
                    turnPassword, null,
                    null, null
                )
                core.addAuthInfo(newAuthInfo)
            }
            // This is set whenever a TURN user exists, even when TURN itself is disabled.
            natPolicy.stunServerUsername = turnUser
        }

        // Assigning the policy back applies the changes made above.
        core.natPolicy = natPolicy

        // JSONObject.put with a null value removes the key, so without settings the turnUser,
        // turnPassword and enableTLS entries are left out.
        val jsonObject = JSONObject().apply {
            put("message", "natPolicy")
            put("stunServer", natPolicy.stunServer)
            put("turnUser", accountSettings?.turnUsername)
            // The password itself is never written to the log
            put("turnPassword", accountSettings?.turnPassword?.let { "***" })
            put("enableStun", natPolicy.stunEnabled())
            put("enableTurn", natPolicy.turnEnabled())
            put("enableICE", natPolicy.iceEnabled())
            put("enableTLS", accountSettings?.tlsEnabled)
        }

        logger(jsonObject)
    }

    /**
     * .linphonerc and lpconfig.xsd are copied only when missing, so existing copies stay as they
     * are. The factory config and both assistant files are overwritten on every construction.
     */
    fun copyDefaultConfigs() {
        copyRawIfMissing(R.raw.linphonerc_default, configPath)
        copyRawResource(R.raw.linphonerc_factory, File(linphoneConfigPath).name)
        copyRawIfMissing(R.raw.lpconfig, "$basePath/lpconfig.xsd")

        copyRawResource(
            R.raw.default_assistant_create,
            File("$basePath/default_assistant_create.rc").name
        )
        copyRawResource(
            R.raw.linphone_assistant_create,
            File("$basePath/linphone_assistant_create.rc").name
        )
    }

    /**
     * openFileOutput rejects names containing a path separator, so callers pass only a file name.
     * MODE_PRIVATE replaces any existing file of that name.
     */
    fun copyRawResource(resourceId: Int, targetFileName: String) {
        val output = context.openFileOutput(targetFileName, Context.MODE_PRIVATE)
        val input = context.resources.openRawResource(resourceId)
        val buffer = ByteArray(8048)
        var bytesRead: Int
        // read returns -1 at end of stream. Writing only `bytesRead` bytes keeps the last, partly
        // filled chunk correct.
        while (input.read(buffer).also { bytesRead = it } != -1) {
            output.write(buffer, 0, bytesRead)
        }
        output.flush()
        output.close()
        input.close()
    }

    /**
     * Only the file name of `path` is used, so `path` must lie directly under basePath for the
     * existence check to match the written file.
     */
    fun copyRawIfMissing(resourceId: Int, path: String) {
        val file = File(path)
        if (!file.exists()) {
            copyRawResource(resourceId, file.name)
        }
    }

    /**
     * Clearing `ringing` ends the ringback loop, and both tones are stopped.
     */
    private fun stopRinging() {
        ringing = false
        stopRingback()
        stopRingtone()
    }

    /**
     * If .linphonerc exists, a Config is built from it. Otherwise the raw default is read line by
     * line, each line ends with '\n', and a read error is logged while the partial text is still
     * used.
     */
    fun createConfigFile() {
        val file = File("$basePath/.linphonerc")
        if (file.exists()) {
            Factory.instance().createConfig(file.absolutePath)
            return
        }

        val inputStream = context.resources.openRawResource(R.raw.linphonerc_default)
        val reader = BufferedReader(InputStreamReader(inputStream))
        val stringBuilder = StringBuilder()
        try {
            var line: String?
            while (reader.readLine().also { line = it } != null) {
                stringBuilder.append(line).append('\n')
            }
        } catch (e: IOException) {
            Log.e(e)
        } finally {
            try {
                reader.close()
            } catch (e: IOException) {
                Log.e(e)
            }
        }

        Factory.instance().createConfigFromString(stringBuilder.toString())
    }

    /**
     * Any non-mobile type, such as Wi-Fi, counts as high speed. A mobile network counts unless it
     * is GPRS, EDGE or iDEN, so mobile with LTE gives true and mobile with EDGE gives false.
     */
    fun isHighSpeedNetwork(networkType: Int, subType: Int): Boolean {
        if (networkType != ConnectivityManager.TYPE_MOBILE) return true
        return subType !in listOf(
            TelephonyManager.NETWORK_TYPE_GPRS,
            TelephonyManager.NETWORK_TYPE_EDGE,
            TelephonyManager.NETWORK_TYPE_IDEN
        )
    }

    /**
     * No active network, or one that is not connected, gives false and so turns low-bandwidth mode
     * on.
     */
    fun isHighSpeedConnected(context: Context): Boolean {
        val connectivityManager =
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfo = connectivityManager.activeNetworkInfo
        return networkInfo != null &&
                networkInfo.isConnected &&
                isHighSpeedNetwork(networkInfo.type, networkInfo.subtype)
    }

    inner class CoreListener(
        private val listener: (Call.State, Call) -> Unit
    ) : CoreListenerStub() {

        override fun onCallStateChanged(
            core: Core?,
            call: Call,
            state: Call.State,
            message: String?
        ) {
            // Logging errors are ignored so the state handling below still runs.
            try {
                val jsonObject = JSONObject().apply {
                    put("callState", state)
                    put("callId", call.callLog.callId)
                    put("callGsmOn", isGsmCallActive)
                    put("message", message)
                }
                logger(jsonObject)
            } catch (e: Throwable) { }

            when (state) {
                // If the flag is already set, an IncomingReceived call is declined as Busy, and
                // the caller's listener is not told. IncomingEarlyMedia still rings. Otherwise the
                // flag is set, which pauses all calls, and the ringtone starts.
                Call.State.IncomingReceived, Call.State.IncomingEarlyMedia -> {
                    if (isGsmCallActive && this@LinphoneManager.core != null &&
                        state == Call.State.IncomingReceived
                    ) {
                        call.decline(Reason.Busy)
                        return
                    }

                    requestAudioFocus(AudioManager.STREAM_RING)
                    if (!isGsmCallActive) setGsmCallActive(true)
                    startRinging(context)
                }

                Call.State.OutgoingInit -> {
                    setInCallMode()
                    requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                }

                // A main-thread coroutine replays ringback every 3 s until `ringing` is false. Any
                // state that reaches the else branch, such as Connected, stops it.
                Call.State.OutgoingRinging -> {
                    ringing = true
                    setGsmCallActive(true)
                    CoroutineScope(Dispatchers.Main).launch {
                        while (ringing) {
                            playRingback(context)
                            delay(3000)
                        }
                    }
                }

                Call.State.StreamsRunning -> {
                    setInCallMode()
                    requestAudioFocus(AudioManager.STREAM_VOICE_CALL)
                }

                // This runs for both End and Released of the same call. When no other call
                // remains, the cleanup returns audio to normal: focus is released, speaker off,
                // mic on, the flag cleared, and tones stopped.
                Call.State.End, Call.State.Released -> {
                    // While another call is still present, its audio setup and the active flag are kept.
                    if (core?.calls?.any { it.callLog.callId != call.callLog.callId } == true) {
                        listener(state, call)
                        return
                    }
                    if (audioFocusGranted) {
                        audioManager.abandonAudioFocus(null)
                        audioFocusGranted = false
                    }
                    audioManager.apply {
                        mode = AudioManager.MODE_NORMAL
                        isSpeakerphoneOn = false
                    }
                    core?.enableMic(true)
                    setGsmCallActive(false)
                    stopRinging()
                    listener(state, call)
                    return
                }

                else -> {
                    // Any other state stops ringtone and ringback, for example Connected or Error.
                    stopRinging()
                }
            }

            // Reached only by branches that do not return early.
            listener(state, call)
        }

        override fun onRegistrationStateChanged(
            core: Core?,
            cfg: ProxyConfig?,
            state: RegistrationState?,
            message: String?
        ) {
            // Registration changes are only logged; no retry or state is kept here.
            super.onRegistrationStateChanged(core, cfg, state, message)

            logger(JSONObject().apply {
                put("registrationState", state)
                put("message", message)
            })
        }

        override fun onEcCalibrationResult(
            core: Core?,
            status: EcCalibratorStatus?,
            delayMs: Int
        ) {
            // Whatever the calibration status and delay, audio returns to normal mode and focus is
            // released.
            audioManager.mode = AudioManager.MODE_NORMAL
            audioManager.abandonAudioFocus(null)
            Log.i("[Audio Manager] Set audio mode on 'Normal'")
        }
    }

    /**
     * Keeps only messages from the liblinphone and belle-sip domains and sends them in batches.
     * When 20 are pending, the next message first flushes those 20 as one newline-joined JSON
     * message and then starts a new batch. So messages 1–20 go out when message 21 arrives, and
     * messages still pending at destroy are never sent.
     */
    class LogForwarder(private val logger: LinphoneMessageListener) : LoggingServiceListener {
        private val domains = arrayListOf("liblinphone", "belle-sip")
        private var pendingLogs: ArrayList<String> = arrayListOf()

        override fun onLogMessageWritten(
            logService: LoggingService,
            domain: String,
            lev: LogLevel,
            message: String
        ) {
            if (domain !in domains) return
            if (pendingLogs.size >= 20) {
                val messages = pendingLogs.joinToString("\n")
                pendingLogs.clear()
                try {
                    val jsonObject = JSONObject().apply {
                        put("message", messages)
                    }
                    logger(jsonObject)
                } catch (e: Throwable) { }
            }
            pendingLogs.add(message)
        }
    }


    /**
     * Configs are copied before createCore because it reads configPath and linphoneConfigPath.
     * Logging is hooked first so that messages from core creation are forwarded.
     */
    init {
        copyDefaultConfigs()
        Factory.instance().setLogCollectionPath(basePath)
        Factory.instance().setDebugMode(true, "ExampleVoIP")
        Factory.instance().enableLogCollection(LogCollectionState.EnabledWithoutPreviousLogHandler)
        Factory.instance().loggingService.addListener(logListener)

        audioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        handler = Handler(Looper.getMainLooper())
        coreListener = CoreListener(listener)

        // Create and configure Linphone Core
        val initialCore = Factory.instance().createCore(configPath, linphoneConfigPath, context)
        // The listener is attached and the core configured before start, so startup events are
        // seen with the final settings.
        initialCore.addListener(coreListener)
        configureCore(initialCore)
        initialCore.start()
        // `instance` is published before `core` is set, so for a moment currentCore() returns
        // null.
        instance = this
        core = initialCore
        val task = object : TimerTask() {
            override fun run() {
                handler.post {
                    core?.iterate()
                }
            }
        }
        // The first tick runs at once, then every 20 ms, and each tick posts iterate to the main
        // looper.
        timer.schedule(task, 0, 20)
        H264Helper.setH264Mode(H264Helper.MODE_AUTO, core)

    }

}
