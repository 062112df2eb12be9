package unnamed

import androidx.core.view.ViewCompat
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import com.ralvalix.driver.AppActivity2
import com.ralvalix.driver.ui.deliverypackageinfo.PackageInfoActivity
import com.woma.driver.R

/**
 * Package details of a delivery stop: the item menu of the merchant (shop-for-you) or of the recipient at "index",
 * from the menu service, one modifier row per item. Hosted by PackageInfoActivity (extras "book", "index") or, for a
 * completed delivery, inside the receipt screen after [setBooking].
 */
class PackageInfoFragment : BaseFragment<AppViewModel>() {

    private var receipt: Booking? = null

    override val layoutResId: Int get() = R.layout.package_info_frag

    /** The completed delivery whose package is shown (receipt screen); without it the activity's extras are read. */
    fun setBooking(booking: Booking?) {
        receipt = booking
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val host = activity as? AppActivity2<*> ?: return
        val viewModel = ViewModelProvider(host, host.viewModelFactory).get(PackageInfoViewModel::class.java)
        val deliveryInfo: ShipmentOrder?
        val currency: String?
        val index: Int
        val booking = receipt
        if (booking != null) {
            deliveryInfo = booking.deliveryInfo
            currency = booking.currencyISO
            index = 0
        } else {
            val book = PackageInfoActivity.getBookExtra(host.intent)
            deliveryInfo = book.deliveryInfo
            currency = book.currencyISO
            index = host.intent.getIntExtra("index", 0)
        }
        val stop = if (deliveryInfo?.isShopForYou == true) deliveryInfo.merchants?.firstOrNull()
        else deliveryInfo?.recipients?.getOrNull(index)
        val menuData = stop?.menuData
        val empty = ViewCompat.requireViewById<TextView>(view, R.id.tvPackageInfoEmpty)
        if (menuData == null) {
            empty.visibility = View.VISIBLE
            return
        }
        viewModel.menuDetail.observe(viewLifecycleOwner) { detail -> showRows(view, detail) }
        viewModel.getMenuDetail(menuData, currency ?: "", index)
    }

    private fun showRows(view: View, detail: MenuDetail?) {
        val rows = ViewCompat.requireViewById<LinearLayout>(view, R.id.llPackageRows)
        rows.removeAllViews()
        val items = detail?.data?.filter { it.validData }.orEmpty()
        ViewCompat.requireViewById<TextView>(view, R.id.tvPackageInfoEmpty).visibility = if (items.isEmpty()) View.VISIBLE else View.GONE
        items.forEach { rows.addView(ModifierRowFactory.create(it, requireActivity()).getView()) }
    }
}
