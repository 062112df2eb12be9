package unnamed

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup
import android.widget.Button
import com.woma.driver.R

class BookDetailFragment : BaseFragment<BooksViewModel>() {

    companion object Factory {
        fun newInstance(
            bookId: String,
            tripId: String?,
            position: Int,
            recipient: ShipmentOrder.Stop?
        ): BookDetailFragment = BookDetailFragment().apply {
            // These keys must match the ones the fragment reads back; putSerializable compiles
            // only because Stop is Serializable.
            arguments = Bundle().apply {
                putString("bookId", bookId)
                putString("tripId", tripId)
                putInt("position", position)
                putSerializable("recipient", recipient)
            }
        }
    }

    private var tripId: String?                                             = null
    private var listener: t?                                                = null
    private var recipient: ShipmentOrder.Stop?                              = null
    private var deliveryPhotoPaths: ArrayList<String>?                      = null
    private var tripId2: String                                             = ""
    private var isEnabled : Boolean                                         = true

    /**
     * The dialog view is inflated with a null root because the builder takes it as its content,
     * not as part of this fragment's layout.
     */
    @SuppressLint("InflateParams")
    fun showNavigationOptions() {
        val book = loadBook()
        // Without a loaded book no dialog is shown.
        if (book == null) {
            return
        }
        val status = book.status
        // Stays empty for any other status, or when no matching address is found; the empty string
        // is still passed to every navigation helper.
        var str = ""
        // Choose the point to navigate to from the book's current status
        when (status) {
            3, 17 -> {
                val deliveryInfo = book.deliveryInfo
                if (deliveryInfo == null) {
                    // Throws if the book has neither deliveryInfo nor pickup.
                    str = book.pickup!!.latLngString
                } else if (deliveryInfo.isShopForYou) {
                    if (deliveryInfo.cashOnPickUp) {
                        str = deliveryInfo.pickup?.address?.latLngString ?: ""
                    } else {
                        val merchants = deliveryInfo.merchants
                        if (merchants != null) {
                            str = fm1.J(merchants)?.address?.latLngString ?: ""
                        }
                    }
                } else {
                    str = deliveryInfo.pickup?.address?.latLngString ?: ""
                }
            }
            4 -> {
                val extraDestination = book.extraDestination
                val destination = book.destination
                // The first extra destination is used until it is dropped; an isDropped of null
                // counts as not dropped.
                if (!extraDestination.isNullOrEmpty() && extraDestination[0].isDropped != true) {
                    str = extraDestination[0].latLngString
                } else {
                    str = destination?.latLngString ?: ""
                }
            }
            14 -> {
                val deliveryInfo2 = book.deliveryInfo
                val recipients = deliveryInfo2?.recipients
                // With no recipient, this matches a stop whose order is null.
                val stop3 = recipients?.find { it.order == recipient?.order }
                str = stop3?.address?.latLngString ?: ""
            }
            15 -> {
                val merchants = book.deliveryInfo?.merchants
                if (merchants != null) {
                    str = fm1.J(merchants)?.address?.latLngString ?: ""
                }
            }
        }
        val inflate = layoutInflater.inflate(R.layout.navigation_dialog, null as ViewGroup?)
        // Throws if the fragment is no longer attached to an activity.
        val builder = DialogFactory.createBuilder(activity!!)
        val btnGoogle = inflate.findViewById<Button>(R.id.btnGoogle)
        val btnWaze = inflate.findViewById<Button>(R.id.btnWaze)
        val btnHereMap = inflate.findViewById<Button>(R.id.btnHereMap)
        val btnTencent = inflate.findViewById<Button>(R.id.btnTencent)
        val btnCancel = inflate.findViewById<Button>(R.id.btnCancel)
        val currencyIso = getPresenter()!!.currencyIso
        val googleNavigationResult = googleNavigation(
            context!!,
            str,
            currencyIso
        )
        val wazeNavigationResult = wazeNavigation(
            context!!,
            str
        )
        val hereMapNavigationResult = hereMapNavigation(
            context!!,
            str
        )
        val tencentNavigationResult = tencentNavigation(
            context!!,
            str,
            currencyIso
        )
        // Each helper returns a pair: a false first value hides the button, and the second value
        // is what startActivity receives.
        if (!googleNavigationResult.first) {
            btnGoogle.hide()
        }
        if (!wazeNavigationResult.first) {
            btnWaze.hide()
        }
        if (!hereMapNavigationResult.first) {
            btnHereMap.hide()
        }
        if (!tencentNavigationResult.first) {
            btnTencent.hide()
        }
        btnGoogle.setOnClick {
            // startActivity on a detached fragment throws, so clicks after detaching are ignored.
            if (!isAdded ) return@setOnClick
            startActivity(googleNavigationResult.second)
            listener?.cancel()
        }
        btnWaze.setOnClick {
            if (!isAdded ) return@setOnClick
            startActivity(wazeNavigationResult.second)
            listener?.cancel()
        }
        btnHereMap.setOnClick {
            if (!isAdded ) return@setOnClick
            startActivity(hereMapNavigationResult.second)
            listener?.cancel()
        }
        btnTencent.setOnClick {
            if (!isAdded ) return@setOnClick
            startActivity(tencentNavigationResult.second)
            listener?.cancel()
        }
        btnCancel.setOnClick {
            listener?.cancel()
        }
        builder.t(inflate)
        builder.d(false)
        // Kept in a field so each button's click handler can call cancel() on it.
        listener = builder.a()
        listener?.show()
    }

}
