/*
 * Shows a booking's detail by putting either a delivery fragment or a receipt fragment into
 * R.id.contentFrame. The choice depends on typeBooking of the injected receiptModel. onCreate
 * calls showFragment once. The companion's createIntent stores the booking under
 * BUNDLE_RECEIPT_DATA.
 */
package com.ralvalix.driver.ui.receipt_detail

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import com.ralvalix.driver.AppActivity2
import unnamed.Booking
import unnamed.FragmentUtils
import com.woma.driver.R
import dagger.Lazy
import javax.inject.Inject
import unnamed.DeliveryDetailFragment
import unnamed.ReceiptDetailFragment
import unnamed.ReceiptDetailViewModel

class ReceiptDetailActivity :
    AppActivity2<ReceiptDetailViewModel>() {
    @JvmField
    @Inject
    var receiptModel: Booking? = null

    @JvmField
    @Inject
    var receiptFragmentProvider: Lazy<ReceiptDetailFragment>? = null

    @JvmField
    @Inject
    var deliveryFragmentProvider: Lazy<DeliveryDetailFragment>? = null
    override val layoutId: Int
        get() = R.layout.receipt_detail_act

    override val viewModelClass: Class<ReceiptDetailViewModel> get() = ReceiptDetailViewModel::class.java

    companion object {
        /**
         * Public, so other code can use the same extra key when building or reading this intent.
         */
        const val BUNDLE_RECEIPT_DATA = "ReceiptIntent"

        fun createIntent(context: Context, model: Booking): Intent {
            return Intent(context, ReceiptDetailActivity::class.java).apply {
                putExtra(BUNDLE_RECEIPT_DATA, model)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        showFragment()
    }

    /**
     * Each branch adds a fragment only when the frame is empty, so calling this again after a
     * fragment is present does nothing.
     */
    fun showFragment() {
        // The comparison is case-sensitive and null-tolerant. A null model or type gives false and
        // shows the receipt fragment, and "Delivery" also goes to the receipt branch; only an
        // exact "delivery" picks the delivery fragment.
        if(receiptModel?.typeBooking.equals("delivery")){
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                val fragment = deliveryFragmentProvider?.get()
                FragmentUtils.addFragment(this, fragment as Fragment, R.id.contentFrame)
            }
        }else{
            if (supportFragmentManager.findFragmentById(R.id.contentFrame) == null) {
                val fragment = receiptFragmentProvider?.get()
                FragmentUtils.addFragment(this, fragment as Fragment, R.id.contentFrame)
            }
        }
    }
}
