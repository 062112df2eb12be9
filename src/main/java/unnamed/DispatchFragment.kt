/*
 * Shows one booking offer and takes exactly one answer for it. The offer is fetched through the
 * view model by the intent's bookId and its fields fill the views. Accept, Decline, the
 * countdown's end and the intent's "accept" flag all check the shared `answered` flag, so only the
 * first of them acts. The outcome then arrives through the view model's acceptResult or
 * offerClosed, and every branch finishes the activity. The fragment owns the timer and cancels it
 * when an answer is given and in onDestroyView.
 */
package unnamed

import androidx.core.view.ViewCompat
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.ralvalix.driver.ui.bookings.BooksActivity
import com.woma.driver.R
import javax.inject.Inject

/**
 * Offer screen of DispatchActivity (from the offer push): the offered booking ("bookId" extra) with pick-up,
 * destination, time and fare, and a countdown; Accept (also at once when the push's "accept" action opened it)
 * sends accept/acceptPre and opens the booking (a reservation only confirms), Decline sends deny, the timeout drops it.
 */
class DispatchFragment @Inject constructor() : BaseFragment<DispatchViewModel>() {

    /**
     * The running countdown, kept so that answer and onDestroyView can cancel it.
     */
    private var timer: CountDownTimer? = null
    /**
     * Set by the first of answer() or the timer's onFinish. Both check it first, so a tap after
     * expiry, or a second tap, does nothing.
     */
    private var answered = false

    override val layoutResId: Int get() = R.layout.dispatch_frag

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val activity = activity ?: return
        val presenter = presenter!!
        // getOffer gives null when the extra is missing or the store has no such booking, and the
        // screen then closes with the unavailable toast.
        val book = presenter.getOffer(activity.intent.getStringExtra("bookId"))
        if (book == null) {
            Toast.makeText(activity, R.string.dispatch_unavailable, Toast.LENGTH_LONG).show()
            activity.finish()
            return
        }
        // A missing or empty pick-up time shows the "now" text instead.
        ViewCompat.requireViewById<TextView>(view, R.id.tvOfferTime).text =
            if (book.pickUpTime.isNullOrEmpty()) getString(R.string.dispatch_time_now) else book.pickUpTime
        ViewCompat.requireViewById<TextView>(view, R.id.tvOfferPickup).text =
            getString(R.string.dispatch_pickup, book.pickup?.address.orEmpty())
        ViewCompat.requireViewById<TextView>(view, R.id.tvOfferDestination).apply {
            val destination = book.destination?.address
            // The destination row is hidden when the booking has no destination address.
            visibility = if (destination.isNullOrEmpty()) View.GONE else View.VISIBLE
            text = getString(R.string.dispatch_destination, destination.orEmpty())
        }
        // The fare is shown after the currency ISO with a space between, e.g. "USD 12.5", or as
        // "12.5" alone with no ISO. The text is empty when there is no fare.
        ViewCompat.requireViewById<TextView>(view, R.id.tvOfferFare).text =
            book.fare?.let { listOfNotNull(book.currencyISO, it.toString()).joinToString(" ") }.orEmpty()

        val accept = ViewCompat.requireViewById<Button>(view, R.id.btnOfferAccept)
        val deny = ViewCompat.requireViewById<Button>(view, R.id.btnOfferDeny)
        accept.setOnClickListener { answer { presenter.accept(book) } }
        deny.setOnClickListener { answer { presenter.deny(book) } }

        // Fires once the accept request ends. Return code 1 or 200 counts as taken. Any other
        // reply, including the null posted on failure, shows the server's message or the
        // unavailable text, and the screen closes in both cases.
        presenter.acceptResult.observe(viewLifecycleOwner) { reply ->
            val code = reply?.returnCode
            when {
                code == 1 || code == 200 -> {
                    if (book.isReservation) {
                        Toast.makeText(activity, R.string.dispatch_accepted_reservation, Toast.LENGTH_LONG).show()
                    } else {
                        startActivity(BooksActivity.Launcher.newIntent(activity, book.bookId))
                    }
                    activity.finish()
                }
                else -> {
                    val message = reply?.message
                    Toast.makeText(activity, if (message.isNullOrEmpty()) getString(R.string.dispatch_unavailable) else message,
                        Toast.LENGTH_LONG).show()
                    activity.finish()
                }
            }
        }
        // Deny (whether it succeeds or fails) and expire both post offerClosed, so the screen
        // closes either way.
        presenter.offerClosed.observe(viewLifecycleOwner) { activity.finish() }

        val countdown = ViewCompat.requireViewById<TextView>(view, R.id.tvOfferCountdown)
        // The length comes from offerSeconds: offerInterval "45000" gives 45 s, ticking once a
        // second.
        timer = object : CountDownTimer(presenter.offerSeconds(book) * 1000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) {
                // Shows whole seconds by integer division, so 44999 ms left shows 44.
                countdown.text = getString(R.string.dispatch_countdown, (millisUntilFinished / 1000).toInt())
            }

            override fun onFinish() {
                // Does nothing if the driver already answered; otherwise it sets the flag so that
                // later taps are ignored.
                if (answered) return
                answered = true
                Toast.makeText(activity, R.string.dispatch_expired, Toast.LENGTH_LONG).show()
                presenter.expire(book)
            }
        }.start()

        // The push's accept action answers at once. This runs after the observers and the timer
        // are set up, so the reply is handled and answer() can cancel the timer.
        if (activity.intent.getBooleanExtra("accept", false)) {
            answer { presenter.accept(book) }
        }
    }

    /** Only the first answer counts; the countdown stops with it. */
    private fun answer(action: () -> Unit) {
        if (answered) return
        answered = true
        timer?.cancel()
        view?.let { ViewCompat.requireViewById<Button>(it, R.id.btnOfferAccept) }?.isEnabled = false
        view?.let { ViewCompat.requireViewById<Button>(it, R.id.btnOfferDeny) }?.isEnabled = false
        // The request starts only after the flag is set and both buttons are disabled, so the
        // offer is never answered twice.
        action()
    }

    override fun onDestroyView() {
        // Cancelled here so that onTick no longer writes to the view being destroyed and onFinish
        // cannot expire the offer afterwards.
        timer?.cancel()
        super.onDestroyView()
    }
}
