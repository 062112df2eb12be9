package unnamed

import android.os.Bundle
import com.google.android.gms.maps.model.LatLng
import com.woma.driver.R

class BookDetailFragment : BaseFragment<BooksViewModel>() {

    companion object {
        fun newInstance(bookId: String, tripId: String?, position: Int, recipient: ShipmentOrder.Stop?): BookDetailFragment {
            val fragment = BookDetailFragment()
            val bundle = Bundle()
            bundle.putString("bookId", bookId)
            bundle.putString("tripId", tripId)
            bundle.putInt("position", position)
            bundle.putSerializable("recipient", recipient)
            fragment.arguments = bundle
            return fragment
        }
    }

    lateinit var user_marker: MapMarker<Any>
    lateinit var tripId: String
    lateinit var trip: Trip
    lateinit var bookId: String

    fun observeViewModel() {
        _presenter!!.bookStatusEvents.observe(viewLifecycleOwner, object : LiveDataObserver<Pair<String?, Int?>?>() {
            override fun onChanged(v: Pair<String?, Int?>?) {
                // Status events for other bookings are ignored. A match implies v is non-null,
                // because bookId is a non-null String.
                if (v?.first == bookId) {
                    setOrderId(v!!.second)
                }
            }
        })
        _presenter!!.messageEvents.observe(viewLifecycleOwner, object : LiveDataObserver<Any?>() {
            override fun onChanged(v: Any?) {
                // This stream carries either a status text (String) or a selected index (Int).
                // Values of any other type are dropped.
                if (v is String) {
                    setStatusText(v)
                } else if (v is Int) {
                    setSelectedIndex(v)
                }
            }
        })
    }

    fun showSharedLocation(booking: Book) {
        if (booking.isShareLocation) {
            val location = booking.geo
            if (location != null) {
                // A blue dot means the shared location is still live, and a grey dot means sharing
                // has timed out.
                val dt = if (!booking.isShareTimeout) R.drawable.ic_bluedot else R.drawable.ic_greydot
                _presenter!!.markBookViewed(bookId)
                // geo is read as longitude at index 0 and latitude at index 1, so the indices are
                // swapped to fit LatLng(lat, lng).
                user_marker = addMarker(2, dt, LatLng(location[1], location[0]))
            }
        }
    }

    fun bindDeliveryInfo(booking: Book) {
        // With no delivery info or recipients, the existing rows are left unchanged.
        val deliveryInfo = booking.deliveryInfo ?: return
        val stops = deliveryInfo.recipients ?: return
        val totalOrders = stops.size
        val nextIndex = _presenter!!.pendingCount3
        // The rows are cleared before rebuilding so that a repeated bind does not duplicate them.
        viewPersonalInfo.removeAllViews()
        if (deliveryInfo.pickup?.address != null) {
            val pickView = DeliveryItemView(context!!, deliveryInfo.pickup, 0, nextIndex, totalOrders, true) {}
            viewPersonalInfo.addView(pickView)
        }
        deliveryInfo.merchants?.forEach { shop ->
            val actionDropView = DeliveryItemView(context!!, shop, 1, nextIndex, totalOrders, true) { updateStatusInfo(booking, 0) }
            viewPersonalInfo.addView(actionDropView)
        }
        // Recipient rows get type index + 2 (pickup is 0, merchants are 1), while the status
        // callback gets the raw index.
        deliveryInfo.recipients?.forEachIndexed { index, deliveryInfo ->
            val actionDropView = DeliveryItemView(context!!, deliveryInfo, index + 2, nextIndex, totalOrders, true) { updateStatusInfo(booking, index) }
            viewPersonalInfo.addView(actionDropView)
        }
        // Package info is only shown for a single order
        if (totalOrders > 1) {
            hideView(viewPackageInfo)
        } else {
            showView(viewPackageInfo)
            // Shop-for-you orders take the menu from the first merchant. Other orders take it from
            // the first recipient.
            val menuData = if (deliveryInfo.isShopForYou) deliveryInfo.merchants?.get(0)?.menuData else deliveryInfo.recipients?.get(0)?.menuData
            menuData?.let {
                _presenter!!.loadMenu(it, booking.currencyISO ?: "").observe(viewLifecycleOwner, object : LiveDataObserver<MenuDetail>() {
                    override fun onChanged(v: MenuDetail?) {
                        v ?: return
                        this@BookDetailFragment.applyZone(v)
                    }
                })
            }
        }
    }
}
