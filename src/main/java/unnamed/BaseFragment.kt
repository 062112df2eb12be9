/*
 * Gives each screen a base that, when its view is created, finds the hosting AppActivity2, takes
 * the presenter that host creates and registers itself once on the event bus; onDestroy undoes the
 * registration and drops both references. Each lifecycle callback records a numeric state, and
 * onResume fetches the host again and initializes the presenter with it. Most helpers forward to
 * the host or the presenter and do nothing while no host is held. The calling helpers choose
 * between a VoIP call dialog and the system dialer.
 */
package unnamed

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.google.android.gms.tasks.OnFailureListener
import com.google.firebase.iid.FirebaseInstanceId
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.Header
import com.ralvalix.driver.data.source.QUpVoipImpl
import com.ralvalix.driver.ui.voip.CallActivity
import com.woma.driver.R
import dagger.android.support.AndroidSupportInjection
import java.util.Locale
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Base fragment that binds to its hosting [AppActivity2] and that activity's view model,
 * registers itself on the event bus and tracks its own lifecycle state.
 */
abstract class BaseFragment<T : AppViewModel> :
    Fragment() {

    /**
     * Filled in onAttach, which injects only when this is still uninitialized.
     */
    @Inject
    lateinit var bus: EventBus

    /**
     * Set in onCreateView from the host's createPresenter and cleared in onDestroy, so it is null
     * before the first view and after destroy.
     */
    var presenter: T? = null
        private set
    /**
     * Null until onCreateView and after onDestroy; helpers using ?. on it silently do nothing
     * then.
     */
    private var activity: AppActivity2<*>? = null
    /**
     * onCreateView can run again on the same instance, for example when the fragment returns from
     * the back stack, while onDestroy runs once; this flag keeps register and unregister paired.
     */
    private var registered = false

    // 0 before the view exists, then 1 created, 2 started, 3 resumed, 6 paused, 4 stopped, 5 destroyed
    var lifecycleState = 0
        private set
    private var cache: MutableMap<Any, Any>? = null
    /**
     * The runtime class name, so log lines name the concrete screen subclass.
     */
    private val tag: String = javaClass.simpleName

    /**
     * Inflated in onCreateView without attaching it to the parent.
     */
    @get:LayoutRes
    protected abstract val layoutResId: Int

    /**
     * Token lookup failures are ignored here; the success path is handled in the complete
     * listener.
     */
    private object NoOpFailureListener : OnFailureListener {
        override fun onFailure(exception: Exception) {}
    }

    /**
     * 5 when no host is held.
     */
    val activityMode: Int
        get() = activity?.state ?: 5

    /**
     * Runs from onDestroyView.
     */
    open fun clearCache() {
        cache?.clear()
    }

    /**
     * False unless a subclass overrides it.
     */
    open fun isLoadingEnabled(): Boolean = false

    /** The host's view model, under the name the screens use. */
    val viewModel: T?
        get() = presenter

    /** The fragment's root view. */
    val contentView: View?
        get() = view

    /** Back (or Up) pressed on the host: true when the fragment handled it, so the screen stays. */
    open fun onBackPressed(): Boolean = false

    fun setTitle(title: String) {
        setActivityTitle(title)
    }

    /**
     * Fragments that the screen makes come from Dagger already injected; those that Android restores
     * after the process or the configuration changed are made by reflection and get injected here.
     */
    override fun onAttach(context: Context) {
        if (!::bus.isInitialized) {
            AndroidSupportInjection.inject(this)
        }
        super.onAttach(context)
    }

    /**
     * Clears all of the host's notifications.
     */
    fun handleBack() {
        this.activity?.cancelAllNotifications()
    }

    /**
     * Cancels the host notification keyed by this book id.
     */
    fun openBook(bookId: String) {
        this.activity?.cancelNotification(bookId)
    }

    fun refreshActivity() {
        this.activity?.hideKeyboard()
    }

    override fun onCreateView(inflater: LayoutInflater, parent: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        val view = inflater.inflate(layoutResId, parent, false)

        // as? gives null for any other host type, and the presenter is then null too.
        activity = super.getActivity() as? AppActivity2<*>
        lifecycleState = 1
        // A fresh presenter comes from the host each time the view is created.
        presenter = this.activity?.createPresenter() as? T
        Logger.log(tag, "onCreateView")

        if (!registered) {
            registered = true
            bus.register(this)
            Logger.log(tag, "register")
        }

        return view
    }

    /**
     * Unregisters only if registered, then drops the host and presenter.
     */
    override fun onDestroy() {
        lifecycleState = 5
        if (registered) {
            registered = false
            bus.unregister(this)
            Logger.log(tag, "unregister")
        }
        this.activity = null
        presenter = null
        Logger.log(tag, "onDestroy")
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        lifecycleState = 3
        Logger.log(tag, "onResume")

        // Read again here because every resume initializes the presenter with the current host.
        activity = super.getActivity() as? AppActivity2<*>

        // The !! throws if a presenter exists while the host is not an AppActivity2.
        presenter?.initialize(activity!!)
    }

    override fun onStart() {
        super.onStart()
        // States: 2 started, 3 resumed, 6 paused, 4 stopped.
        lifecycleState = 2
    }

    override fun onPause() {
        super.onPause()
        lifecycleState = 6

    }

    override fun onStop() {
        super.onStop()
        lifecycleState = 4
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The view is gone but this instance may survive on the back stack.
        clearCache()
    }

    fun unsubscribeFromDataStore() {
        presenter?.hideLoading()
    }

    /**
     * Requests the Firebase instance ID and, if the task succeeds with a non-null token, passes it
     * to the presenter; errors are swallowed.
     */
    fun registerPushToken() {
        val instanceId = FirebaseInstanceId.getInstance()
        instanceId.getInstanceId().addOnCompleteListener(
            { task ->
                try {
                    if (task.isSuccessful && task.result != null) {
                        val token = task.result?.token
                        if (token != null) {
                            presenter?.updateDeviceToken(token)
                        }
                    }
                } catch (e: Throwable) {
                    // don't crash if we could not register for push notification
                }
            }).addOnFailureListener(NoOpFailureListener)
    }

    /**
     * The callback runs only if a host is held.
     */
    fun requestLocation(location: (Location) -> Unit) {
        this.activity?.requestLocation(location)
    }

    fun getToolbar(): Toolbar? {
        return this.activity?.toolbar
    }

    /**
     * Runs the action 100 ms later in the view's lifecycle scope, so it is cancelled if the view
     * is destroyed first; it must be called while a view exists, and any exception from the action
     * is swallowed.
     */
    fun scheduleAction(action: () -> Unit) {
        viewLifecycleOwner.lifecycleScope.launch {
            delay(100)
            try {
                action()
            } catch (ignored: Throwable) {
            }
        }
    }

    fun setHomeButtonEnabled(visible: Boolean) {
        this.activity?.setHomeButtonEnabled(visible)
    }


    fun setSubtitle(title: CharSequence) {
        this.activity?.setSubtitle(title)
    }

    fun setActivityTitle(title: CharSequence) {
        this.activity?.setTitle(title)
    }

    /**
     * After the host sets the header, its toolbar becomes the support action bar; this requires an
     * attached host.
     */
    fun setHeader(header: Header) {
        this.activity?.setHeader(header)
        (this.activity as AppCompatActivity).setSupportActionBar(this.getToolbar())
    }


    /**
     * With an empty or null SIP account it goes straight to the dialer; otherwise it shows a
     * dialog offering a free VoIP call, a regular call or cancel.
     */
    @SuppressLint("InflateParams")
    fun showCallOption(
        voipSIP: String?,
        phone: String?,
        name: String?,
        isFree: Boolean = true,
        bookId: String? = null
    ) {
        // skip free calling if we have no sip account
        if (voipSIP == null || voipSIP.isEmpty()) {
            dialPhone(phone)
            return
        }
        // Null parent because the view goes into a dialog.
        val view = layoutInflater.inflate(R.layout.call_option_dialog, null)
        val btnFreeCall = view.findViewById<Button>(R.id.btnFreeCall)
        val btnRegularCall = view.findViewById<Button>(R.id.btnRegularCall)
        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        // With isFree false, only the regular call and cancel buttons remain.
        if (!isFree) {
            btnFreeCall.gone()
        }
        val builder = DialogFactory.createBuilder(activity!!)

        builder.setView(view)
        // Not cancelable, so only the three buttons close it.
        builder.setCancelable(false)
        val alertDialog = builder.show()
        btnFreeCall.addOnClick {
            alertDialog.cancel()
            // If a VoIP call is already in progress, the call screen opens for it instead of a new
            // call starting.
            val core = LinphoneManager.currentCore()
            if (core!=null && core.currentCall!=null) {
                startActivity(
                    CallActivity.createIntent(
                        activity!!,
                        core.currentCall!!.state,
                        null,
                        name
                    )
                )
            } else {
                // Needs the presenter's repository, so the presenter must exist.
                QUpVoipImpl.checkAndCall(
                    context!!,
                    this.presenter!!.repository,
                    voipSIP,
                    name,
                    bookId
                )
            }
        }
        btnRegularCall.addOnClick {
            alertDialog.cancel()
            dialPhone(phone)
        }
        btnCancel.addOnClick {
            alertDialog.cancel()
        }
    }

    fun requestKeyboard(view: View) {
        this.activity?.showKeyboard(view)
    }

    fun startPresenter() {
        presenter?.showLoading()
    }

    fun stopPresenter() {
        presenter?.clearError()
    }

    fun notifyActivity() {
        this.activity?.resetHeader()
    }

    /**
     * Example: "555" opens the dialer on tel:555, while null, "" or "No Phone" shows the
     * none-phone toast; a failure to start the dialer shows the not-supported toast.
     */
    fun dialPhone(phone: String?) {
        try {
            if (!phone.isNullOrEmpty() && "no phone" != phone.toLowerCase(Locale.US)) {
                val uri = "tel:$phone"
                startActivity(Intent(Intent.ACTION_DIAL, Uri.parse(uri)))
            } else {
                this.activity?.showToast(R.string.error_none_phone, false)
            }
        } catch (e: Throwable) {
            this.activity?.showToast(R.string.device_not_support_call, true)
        }
    }

    companion object

    /** Takes the screen's loading indicator away (what a screen calls once it has shown its data). */
    fun clearPresenter() = unsubscribeFromDataStore()
}
