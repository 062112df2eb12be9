/*
 * Runs one booking's chat: it loads the history into the repository, sends messages with a
 * delivery timer, and uploads audio or image files. sendMessage calls startTimeout, which stores a
 * timer in timers under the message id. A successful chat response removes and disposes that
 * timer. If the timer fires first, it sets the message status to 0 and emits a placeholder on
 * sentMessage. Upload results are published as URL lists, and any URL that does not start with
 * "http" is prefixed with repository.getLocalKey().
 */
package unnamed

import java.io.File
import java.util.ArrayList
import java.util.HashMap
import java.util.concurrent.TimeUnit

import javax.inject.Inject

import androidx.lifecycle.viewModelScope
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody

class MessagesViewModel @Inject constructor() : AppViewModel() {

    val sentMessage: LiveData2<Message> = LiveData2()
    val messages: LiveData2<List<Message>> = LiveData2()
    val uploadedFileUrls: LiveData2<List<String>> = LiveData2()
    val uploadedAudioUrls: LiveData2<List<String>> = LiveData2()
    /**
     * Pending delivery timers keyed by message id. Entries are removed only when a send succeeds,
     * so a timer that has already fired stays in the map.
     */
    private val timers = HashMap<String, Disposable>()

    val canReply: Boolean get() = repository.shouldShowToolTipMessages()

    fun loadMessage(bookId: String) {
        // messages is cleared before the request and again on completion. The fetched history goes
        // to the repository and is never posted here.
        messages.clear()
        runRequest(viewModelScope,
            {
                repository.getChatHistory(bookId)
            },
            {
                // Each fetched message gets status 1. isSender is true only when its sender equals
                // the driver id.
                val userId = repository.getDriverId()

                val childList = it.map {
                    it.status = 1
                    it.isSender = userId == it.sender
                    it
                }
                repository.saveMessages(childList)
            },
            onComplete = {
                messages.clear()
            }
        )
    }

    // Marks the message as not delivered if no confirmation arrives in time.
    fun startTimeout(id: String) {
        // After 30000 ms the status becomes 0. The placeholder's first argument is the part of id
        // after the first '-', so "a-b" gives "b" and the id must contain a '-'.
        val time = 30000L
        timers[id] = Observable.timer(time, TimeUnit.MILLISECONDS)
            .subscribeOn(Schedulers.io())
            .observeOn(mainThread())
            .subscribe({
                repository.updateMessageStatus(id, 0)
                sentMessage.setValue(
                    Message(
                        id.split("-")[1],
                        id,
                        true,
                        null,
                        null,
                        0
                    )
                )
            }, { })
    }

    fun sendMessage(model: Message, book: Booking2) {

        // The five booking fields read with !! must be non-null, or a NullPointerException is
        // thrown before any timer or request starts.
        val queries = QueryFactory.createSendMessageQuery(
            book.psgUserId!!,
            book.fleetId!!,
            book.bookId!!,
            book.psgPhone!!,
            model.message,
            model.id,
            book.bookFrom!!
        )

        // The timer starts before the request, so a send that never gets an answer is still marked
        // status 0 after 30 seconds.
        startTimeout(model.id)

        runRequest(viewModelScope,
            suspend {
                repository.chat(queries)
            },
            {
                repository.updateMessageStatus(it.id, 1)
                it.bookId = book.bookId!!
                it.status = 1
                it.isSender = true
                sentMessage.setValue(it)
                // The lookup uses the id returned by the server, so it cancels the timer only when
                // that id equals model.id.
                val remove = timers.remove(it.id)
                if (remove?.isDisposed == false)
                    remove.dispose()
            }
        )
    }

    fun uploadAudioFile(file: File?, bookId: String, type: String) {
        // A null file starts no upload and no loading indicator.
        file?.let {
            val recipients = bookId.toRequestBody("text/plain".toMediaTypeOrNull())
            val fileBody = file.asRequestBody("audio/$type".toMediaTypeOrNull())
            val pic =
                MultipartBody.Part.createFormData("files", file.name, fileBody)
            showLoading()
            runRequest(viewModelScope,
                suspend { repository.fetchRemoteReceipts(pic, recipients) },
                {
                    hideLoading()
                    uploadedAudioUrls.setValue(it.map { url ->
                        if (!url.startsWith("http"))
                            return@map repository
                                .getLocalKey() +
                                    url
                        url
                    })
                },
                onError = {
                    hideLoading()
                }
            )
        }
    }

    fun uploadFile(file: File, bookId: String) {
        val recipients = bookId.toRequestBody("text/plain".toMediaTypeOrNull())
        // The file is always sent with media type image/png, whatever its contents.
        val fileBody = file.asRequestBody("image/png".toMediaTypeOrNull())
        val pic =
            MultipartBody.Part.createFormData("files", file.name, fileBody)
        showLoading()
        runRequest(viewModelScope,
            suspend { repository.fetchRemoteReceipts(pic, recipients) },
            {
                hideLoading()
                uploadedFileUrls.setValue(it.map { url ->
                    if (!url.startsWith("http"))
                        return@map repository
                            .getLocalKey() +
                                url
                    url
                })
            },
            onError = {
                hideLoading()
            }
        )
    }

    fun saveMessage(model: Message, book: Booking2) {
        // book.bookId must be non-null.
        repository.saveMessage(model, book.bookId!!)
    }
    fun getBook(id: String) = repository.getBook(id)
    fun getCachedMessages(bookId: String): ArrayList<Message> = repository.getMessages(bookId)
    fun isOnline(): Boolean = repository.isOnline()

}
