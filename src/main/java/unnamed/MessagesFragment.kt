/*
 * Runs the chat screen for one booking: it lists the messages, sends typed text, template phrases,
 * photos and voice notes, and updates the status of sent messages. The presenter supplies LiveData
 * streams. A messages update reloads the whole list from the presenter's cache. Both sentMessage
 * and the Otto event bus go through onMessageReceived. Each upload result turns its first URL into
 * a text message through sendText. A photo goes from showAvatarDialog to pickAvatar, then to the
 * camera or gallery, then to cropImage, and the crop result is uploaded; a voice note is recorded
 * by startRecording and uploaded by sendAudio. bookId must be known when onViewCreated loads the
 * booking, and when no booking is found the activity finishes.
 */
package unnamed

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity.RESULT_OK
import android.content.Intent
import android.graphics.Color
import android.media.MediaRecorder
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.Button
import android.widget.ImageView
import android.widget.ListView
import androidx.appcompat.widget.AppCompatEditText
import androidx.lifecycle.Observer
import com.squareup.otto.Subscribe
import com.woma.driver.R
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.ralvalix.driver.ui.main.more.profile.CropActivity
import com.ralvalix.driver.ui.note.NoteActivity
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile
import java.util.Date
import javax.inject.Inject
import com.woma.driver.R.id as ViewIds
import io.github.douglasjunior.androidSimpleTooltip.SimpleTooltip

class MessagesFragment @Inject constructor() : BaseFragment<MessagesViewModel>() {

    override val layoutResId = R.layout.messages_frag

    /**
     * Injected, but replaced by the value saved under ARG_BOOK_ID when the fragment is recreated;
     * onSaveInstanceState writes it back.
     */
    @Inject
    lateinit var bookId: String

    private lateinit var adapter: MessagesAdapter
    private lateinit var popupWindowRecord: RecordPopupWindow
    private lateinit var popupWindow: MessageTemplatePopup
    /**
     * Filled with four phrase strings by setupTemplatePopup and passed to MessageTemplatePopup,
     * which sends the picked one through sendText.
     */
    private val messageTemplates = ArrayList<String>()
    /**
     * Permissions asked for by the latest request; onRequestPermissionsResult checks the grant
     * results against this list, so startRecording and pickAvatar set it before calling
     * requestPermissions.
     */
    private var pendingPermissions: ArrayList<String>? = null

    /**
     * Picker request code (3 for camera, 5 for gallery) saved when pickAvatar first has to ask for
     * permissions; -1 means nothing is waiting.
     */
    private var pendingRequestCode: Int = -1
    /**
     * Target of the camera capture, set in pickAvatar and read back on result 3; the image itself
     * is taken from this URI, not from the result intent.
     */
    private var cameraUri: Uri? = null
    /**
     * Current recording file: created by the record popup's start callback and cleared after an
     * audio upload result, a discard or a failed prepare.
     */
    private var audioFile: File? = null
    /**
     * Non-null only while a recorder is active; stopRecording releases it and sets it back to
     * null.
     */
    private var recorder: MediaRecorder? = null
    private var booking: Booking2? = null
    private var viewCache: HashMap<Int, View?>? = null


    /**
     * Chains the photo flow. Result 3 (camera) and result 5 (gallery) both open the crop screen,
     * and its result 4 uploads the cropped file. A result other than RESULT_OK is ignored, so
     * cancelling any step sends nothing.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                3 -> cameraUri?.let { cropImage(it) }
                5 -> {
                    if (data != null && data.data != null) {
                        cropImage(data.data!!)
                    }
                }
                4 -> {
                    // The crop result must carry the "data" extra, but the path of the file to
                    // upload is read from the "file" extra.
                    if (data != null && data.hasExtra("data")) {

                        val path = data.getStringExtra("file")
                        val file = File(path!!)
                        presenter!!.uploadFile(file, bookId)
                    }
                }
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        if (presenter!!.canReply) {
            val winPopup = SimpleTooltip.Builder(context!!)
            winPopup.anchorView(findViewById<ImageView>(ViewIds.imv_capture))
            winPopup.text(getString(R.string.tooltip_send_photo))
            winPopup.contentView(R.layout.tooltip)
            winPopup.gravity(Gravity.TOP)
            winPopup.backgroundColor(Color.parseColor("#5891D8"))
            winPopup.animated(true)
            winPopup.margin(0f)
            winPopup.dismissOnInsideTouch(true)
            winPopup.build().show()
        }

        // The saved id overrides the injected one, so a recreated fragment loads the same booking
        // as before.
        if (savedInstanceState != null) {
            bookId = savedInstanceState.getString(ARG_BOOK_ID)!!
        }
        booking = presenter!!.getBook(bookId)
        // Confirmations from the presenter go through the same handler as bus events, so they only
        // update the status of an existing item.
        presenter!!.sentMessage.observe(this, Observer { message ->
            message?.let {
                onMessageReceived(message)
            }
        })

        presenter!!.messages.observe(this, Observer {

            val cachedMessages = presenter!!.getCachedMessages(currentBookId())
            // The cache holds the whole conversation, so it replaces the list instead of adding to it.
            adapter.clear()
            if (cachedMessages != null && cachedMessages.size > 0) {
                adapter.addAll(cachedMessages)
            }
            adapter.notifyDataSetChanged()
        })

        // Only the first URL is used, and it is sent as an ordinary text message whose body is the
        // URL.
        presenter!!.uploadedFileUrls.observe(this, Observer {
            if (it != null && it.isNotEmpty()) {
                sendText(it[0])
            }
        })

        presenter!!.uploadedAudioUrls.observe(this, Observer {
            // Cleared for every audio upload result, even an empty one, so the next recording
            // needs a new file from the popup's start callback.
            audioFile = null
            if (it != null && it.isNotEmpty()) {
                sendText(it[0])
            }
        })

        // All view setup depends on the booking; sendText and onMessageReceived dereference
        // booking with !! and would fail without it.
        if (booking != null) {
            val psgName = booking!!.psgName ?: getString(R.string.no_name)
            setActivityTitle(psgName)
            setupTemplatePopup()
            setupRecordPopup()
            setupAdapter()
            // Send starts disabled and follows the field's content: typing "a" enables it and
            // shows the enabled icon. sendText's setText(null) empties the field, which disables
            // it again.
            findViewById<ImageView>(ViewIds.imvSend).isEnabled = false
            findViewById<AppCompatEditText>(ViewIds.edtMessages).addTextChange {

                val text = findViewById<AppCompatEditText>(ViewIds.edtMessages).text!!

                if (text.isNotEmpty()) {
                    findViewById<ImageView>(ViewIds.imvSend).isEnabled = true
                    findViewById<ImageView>(ViewIds.imvSend).setImageResource(R.drawable.ic_chat_sent_enable)
                } else {
                    findViewById<ImageView>(ViewIds.imvSend).isEnabled = false
                    findViewById<ImageView>(ViewIds.imvSend).setImageResource(R.drawable.ic_chat_sent_disable)
                }
            }
            // Focusing the text field closes the record popup and stops any recording while
            // keeping audioFile. It also resets both icons and closes the template popup.
            findViewById<AppCompatEditText>(ViewIds.edtMessages).setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    if (popupWindowRecord.isShowing) {
                        popupWindowRecord.dismiss()
                    }
                    stopRecording()
                    findViewById<ImageView>(ViewIds.imvTemplate).setImageResource(R.drawable.ic_chat_template)
                    findViewById<ImageView>(ViewIds.imv_voice).setImageResource(R.drawable.ic_action_record_unavailable)
                    if (popupWindow.isShowing) {
                        popupWindow.dismiss()
                    }
                }
            }


            // Each of these three buttons first discards any recording, so audio does not keep
            // running behind another panel.
            findViewById<ImageView>(ViewIds.imv_capture).addOnClick {
                discardRecording()
                showAvatarDialog()
            }

            findViewById<ImageView>(ViewIds.imvSend).addOnClick {
                sendText(findViewById<AppCompatEditText>(ViewIds.edtMessages).text.toString())
            }

            findViewById<ImageView>(ViewIds.imvTemplate).addOnClick {
                discardRecording()
                toggleTemplatePopup()
                // Moves focus off the text field, because while that field gains focus its
                // listener closes both popups.
                findViewById<View>(ViewIds.focusView).requestFocus()
            }

            findViewById<ImageView>(ViewIds.imv_voice).addOnClick {
                discardRecording()
                toggleRecordPopup()
                findViewById<View>(ViewIds.focusView).requestFocus()
            }
        } else {
            activity!!.finish()
        }

    }

    /**
     * Receives both bus events and sentMessage updates. Messages for other bookings are dropped.
     * Own messages are never added here, since sendText already added them: only the status of the
     * item that getPosition matches is updated, and an unmatched one is ignored. Incoming messages
     * are appended.
     */
    @Subscribe
    fun onMessageReceived(message: Message) {
        if (booking!!.bookId.equals(message.bookId).not()) return
        if (message.isSender) {
            if (adapter.getPosition(message) != -1) {
                val item = adapter.getItem(
                    adapter.getPosition(
                    message)
                )
                item!!.status = message.status
            }
        } else {
            adapter.add(message)
        }
        adapter.notifyDataSetChanged()
    }


    /**
     * The three callbacks are start, send and cancel. Start creates a new audio file and records
     * into it, send uploads only if a file exists, and cancel discards the recording.
     */
    private fun setupRecordPopup() {
        popupWindowRecord = RecordPopupWindow(this.findViewById<ListView>(ViewIds.lvMessages),
                {
                    audioFile = CropActivity.helper.createAudioFile(context!!)
                    startRecording()
                },
                {
                    if (audioFile != null) {
                        sendAudio()
                    }
                },
                {
                    discardRecording()
                }
        )

        // Dismissing the popup restores the "available" voice icon, while any recording state
        // change shows the "unavailable" icon.
        popupWindowRecord.let {
            it.setOnDismissListener {
                findViewById<ImageView>(ViewIds.imv_voice).setImageResource(R.drawable.ic_action_record_available)

            }

            it.attach()

            it.setCallback(object : RecordPopupWindow.RecordPopupListener {
                override fun onRecordingStateChanged(state: Int) {
                    findViewById<ImageView>(ViewIds.imv_voice).setImageResource(R.drawable.ic_action_record_unavailable)
                }

                override fun onRecordingCancelled() {
                    if (popupWindowRecord.isShowing)
                        popupWindowRecord.dismiss()
                }
            })
        }
    }

    /**
     * Builds an outgoing message with id "chat-<bookId>-<millis>"; for example, bookId "B1" at
     * millis 1000 gives "chat-B1-1000". It is flagged as sender, stamped with the current time and
     * given status 2. It is saved and sent through the presenter, appended to the list, and the
     * field is cleared. Templates and upload results call this directly, without the send button's
     * empty check.
     */
    private fun sendText(text: String) {
        val books = booking!!
        val message = Message(books.bookId!!,
                "chat-" + books.bookId + "-" + System.currentTimeMillis(),
                true,
                text,
                Date().time.toString(),
                2)
        presenter!!.saveMessage(message, books)
        presenter!!.sendMessage(message, books)
        adapter.add(message)
        adapter.notifyDataSetChanged()
        findViewById<AppCompatEditText>(ViewIds.edtMessages).setText(null)

    }

    /**
     * Stops the recorder first so the file is complete before upload. The extension comes from the
     * path through MimeTypeMap; for example, ".../note.m4a" gives "m4a".
     */
    private fun sendAudio() {
        stopRecording()
        if (audioFile != null && !audioFile!!.exists()) return

        val ext = MimeTypeMap.getFileExtensionFromUrl(audioFile!!.absolutePath)
        presenter!!.uploadAudioFile(audioFile!!, bookId, ext)
    }


    /**
     * Tapping a message opens NoteActivity with its text, or an empty string when it has none.
     * loadMessage then leads to a messages update that fills the list from the cache.
     */
    private fun setupAdapter() {
        val activity = this.activity!!
        adapter = MessagesAdapter(activity, this, presenter!!) { message ->
            startActivity(NoteActivity.createIntent(this.activity!!, Instructions(null, null, message.message ?: "")))
        }
        findViewById<ListView>(ViewIds.lvMessages).adapter = adapter
        presenter!!.loadMessage(bookId)
    }

    private fun setupTemplatePopup() {
        messageTemplates.add(getString(R.string.ok))
        messageTemplates.add(getString(R.string.messages_im_here))
        messageTemplates.add(getString(R.string.messages_will_there))
        messageTemplates.add(getString(R.string.messages_stuck_traffic))
        popupWindow = MessageTemplatePopup(findViewById<ListView>(ViewIds.lvMessages),
                messageTemplates) { template -> sendText(template) }
        popupWindow.let {
            it.setOnDismissListener { }
            it.registerLayoutListener()
        }

    }

    /**
     * With the keyboard already visible, the popup is shown at its anchor; otherwise it is shown
     * and the keyboard is requested for the field. While the popup is open, the template button
     * shows a keyboard icon.
     */
    private fun toggleTemplatePopup() {
        if (!popupWindow.isShowing) {
            if (popupWindow.isKeyboardVisible()) {
                popupWindow.showAtAnchor()
            } else {
                popupWindow.show()
                requestKeyboard(findViewById<AppCompatEditText>(ViewIds.edtMessages))
            }
            findViewById<ImageView>(ViewIds.imvTemplate).setImageResource(R.drawable.ic_keyboard)
        } else {
            popupWindow.dismiss()
            findViewById<ImageView>(ViewIds.imvTemplate).setImageResource(R.drawable.ic_chat_template)
        }
    }

    /**
     * While the record popup is not showing, this switches it between collapsed and expanded,
     * asking for the keyboard when expanding; a showing popup is dismissed.
     */
    private fun toggleRecordPopup() {
        if (!popupWindowRecord.isShowing) {
            if (popupWindowRecord.isExpanded) {
                popupWindowRecord.collapse()
            } else {
                popupWindowRecord.expand()
                requestKeyboard(findViewById<AppCompatEditText>(ViewIds.edtMessages))

            }
            findViewById<ImageView>(ViewIds.imv_voice).setImageResource(R.drawable.ic_action_record_available)
        } else {
            popupWindowRecord.dismiss()
            findViewById<ImageView>(ViewIds.imv_voice).setImageResource(R.drawable.ic_action_record_unavailable)
        }
    }

    /** MessagesActivity's back press: back to the booking unless this screen was opened for a result. */
    override fun onBackPressed(): Boolean {
        // Always returns false, after handleBack, whether or not the booking screen was started.
        val activity = this.activity ?: return false
        if (activity.callingActivity == null) {
            activity.startActivity(BooksActivity.Launcher.newIntent(activity, bookId, null, null))
        }
        handleBack()
        return false
    }

    /**
     * Resends through the presenter only; unlike sendText, it neither saves the message nor adds
     * it to the list again.
     */
    fun resendMessage(model: Message) = sendMessage(model)

    private fun sendMessage(model: Message) {
        presenter!!.sendMessage(model, booking!!)
    }

    /**
     * Request 103 belongs to pickAvatar and retries it with the saved picker code; 104 belongs to
     * startRecording and restarts it. If any permission is refused, a toast is shown instead.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        when (requestCode) {
            103 -> {
                if (DeviceUtil.areAllPermissionsGranted(permissions, grantResults, pendingPermissions!!.toTypedArray())) {
                    val requestCode = pendingRequestCode
                    // Reset before the retry, because pickAvatar stores a new code if permissions
                    // are still missing.
                    pendingRequestCode = -1
                    pickAvatar(requestCode)

                } else {
                    activity?.showToast(R.string.not_allowed_to_access_library, false)
                }
            }

            104 -> {
                if (DeviceUtil.areAllPermissionsGranted(permissions, grantResults, pendingPermissions!!.toTypedArray())) {
                    startRecording()
                } else {
                    activity?.showToast(R.string.not_allowed_to_record, false)
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString(ARG_BOOK_ID, bookId)
        super.onSaveInstanceState(outState)
    }


    /**
     * Without microphone permission, it asks with request 104 and returns; the result handler
     * calls it again once granted.
     */
    private fun startRecording() {
        pendingPermissions = ArrayList()
        if (DeviceUtil.isPermissionDenied(context!!, Manifest.permission.RECORD_AUDIO)) {
            pendingPermissions!!.add(Manifest.permission.RECORD_AUDIO)
        }
        if (pendingPermissions!!.isNotEmpty()) {

            //Get multiple required permission
            val permissionArr = pendingPermissions!!.toTypedArray()

            requestPermissions(permissionArr, 104)
            return
        }
        // MediaRecorder needs the source set before the output format, and the format before the
        // encoder and the output file.
        recorder = MediaRecorder().apply {
            setAudioSource(MediaRecorder.AudioSource.MIC)
            setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
            setAudioEncoder(MediaRecorder.AudioEncoder.AAC)

            // The recording is written through the descriptor of a read-write RandomAccessFile on
            // audioFile; the file is closed once prepare has run.
            val rmf = RandomAccessFile(audioFile, "rw")
            setOutputFile(rmf.fd)
            try {
                prepare()
            } catch (ex: IOException) {
                release()
                audioFile = null
                // Returns from startRecording itself, since apply is inline; recorder stays null
                // and nothing is recorded.
                return
            } finally {
                rmf.close()
            }
            start()
        }
    }

    /**
     * Used before any other action: it stops the recorder, forgets the file and resets the popup,
     * so nothing is uploaded.
     */
    private fun discardRecording() {
        stopRecording()
        audioFile = null
        popupWindowRecord.reset()
    }

    private fun stopRecording() {
        // stop() can throw, for example when no audio was captured; the exception is swallowed so
        // that release and clearing the field always run.
        try {
            if (recorder != null) {
                recorder!!.stop()
            }
        } catch (ex: Exception) {
        }
        recorder?.release()
        recorder = null
    }

    /**
     * Bottom sheet with three buttons: take photo requests code 3, library requests code 5, and
     * cancel only closes it. Each button closes the sheet first.
     */
    @SuppressLint("InflateParams")
    private fun showAvatarDialog() {
        val view = layoutInflater.inflate(R.layout.more_profile_avatar_dialog, null)
        val dialog = createBottomSheetDialog(context!!)
        val btnTakePicture = view.findViewById<Button>(R.id.btnTakePhoto)
        val btnLibrary = view.findViewById<Button>(R.id.btnLibrary)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)

        btnTakePicture.addOnClick {
            dialog.cancel()
            pickAvatar(3)
        }
        btnLibrary.addOnClick {
            dialog.cancel()
            pickAvatar(5)
        }
        btnCancel.addOnClick { dialog.cancel() }
        dialog.setContentView(view)
        dialog.show()
    }

    /**
     * Both sources require CAMERA and WRITE_EXTERNAL_STORAGE. If either is missing, it asks with
     * request 103 and keeps requestCode for the retry.
     */
    private fun pickAvatar(requestCode: Int) {
        pendingPermissions = ArrayList()
        if (DeviceUtil.isPermissionDenied(context!!, Manifest.permission.CAMERA)) {
            pendingPermissions!!.add(Manifest.permission.CAMERA)
        }
        if (DeviceUtil.isPermissionDenied(context!!, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            pendingPermissions!!.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
        if (pendingPermissions!!.isNotEmpty()) {

            //Get multiple required permission
            val permissionArr = pendingPermissions!!.toTypedArray()

            requestPermissions(permissionArr, 103)
            pendingRequestCode = requestCode
            return
        }

        var intent = Intent()
        when (requestCode) {
            3 -> {
                try {
                    // A failure here is swallowed and leaves cameraUri as it was.
                    cameraUri = CropActivity.helper.getUriForFile(context!!, null)
                } catch (e: Throwable) {
                }
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                intent.action = MediaStore.ACTION_IMAGE_CAPTURE
                intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)

            }
            5 -> {
                intent.type = "image/*"
                intent.action = Intent.ACTION_PICK
                intent.flags = Intent.FLAG_GRANT_WRITE_URI_PERMISSION

                // Wraps the pick intent in a chooser; the chosen image comes back as result 5.
                intent = Intent.createChooser(intent, "Select Picture")
            }
        }
        startActivityForResult(intent, requestCode)
    }

    /**
     * Read by the messages observer to pick the cached conversation to show.
     */
    fun currentBookId(): String {
        return bookId
    }

    /**
     * Opens the crop screen for the picked or captured image under request 4; failures to start it
     * are only printed.
     */
    private fun cropImage(output: Uri) {
        try {
            val activity = this.activity!!
            val intent = CropActivity.helper.newIntent(activity, output, true)
            startActivityForResult(intent, 4)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    // Looks up a view of this fragment's layout and caches the result by id
    @Suppress("UNCHECKED_CAST")
    fun <T : View> findViewById(id: Int): T {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        // A cached null counts as a miss, so an id that is not found is looked up again on each
        // call.
        if (view == null) {
            // With no view, null is returned through the unchecked cast, despite the non-null
            // return type.
            val root = getView() ?: return null as T
            view = root.findViewById<View>(id)
            viewCache!![id] = view
        }
        return view as T
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the cache keeps views from the destroyed layout from being returned once a new
        // view is created.
        viewCache?.clear()
        // The adapter exists only if a booking was found, because setupAdapter runs only in that
        // case.
        if (::adapter.isInitialized) adapter.releasePlayers()
    }

    companion object {

        /**
         * Key for bookId in the saved instance state.
         */
        private const val ARG_BOOK_ID = "bookId"
    }
}
