package unnamed

import androidx.core.view.ViewCompat
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.woma.driver.R

/**
 * One party row of a delivery (also called DeliveryItemView and DeliveryInfoView): [type] 0 the pick-up, 1 a merchant,
 * 2 and up the recipient type - 1 of [total]; name, address in the fleet's [addressFormat], a call button when
 * [showCall] and the stop has a phone. A [merchant] given for the pick-up row shows the shop in its place. A tap on
 * the row runs [onClick].
 */
class DeliveryPartyView(
    context: Context,
    stop: ShipmentOrder.Stop?,
    type: Int,
    addressFormat: Int,
    total: Int,
    merchant: ShipmentOrder.Stop?,
    showCall: Boolean,
    onClick: () -> Unit
) : FrameLayout(context) {

    constructor(context: Context, stop: ShipmentOrder.Stop?, type: Int, addressFormat: Int, total: Int, showCall: Boolean,
                onClick: () -> Unit) : this(context, stop, type, addressFormat, total, null, showCall, onClick)

    init {
        val row = LayoutInflater.from(context).inflate(R.layout.delivery_party_row, this, true)
        val party = merchant ?: stop
        ViewCompat.requireViewById<TextView>(row, R.id.tvPartyRole).text = when (type) {
            0 -> context.getString(R.string.delivery_party_pickup)
            1 -> context.getString(R.string.delivery_party_merchant)
            else -> context.getString(R.string.delivery_party_recipient, type - 1, total)
        }
        ViewCompat.requireViewById<TextView>(row, R.id.tvPartyName).text = party?.name.orEmpty()
        ViewCompat.requireViewById<TextView>(row, R.id.tvPartyAddress).text = party?.address?.shortAddress(addressFormat).orEmpty()
        val call = ViewCompat.requireViewById<Button>(row, R.id.btnPartyCall)
        val phone = party?.phone
        if (showCall && !phone.isNullOrEmpty()) {
            call.setOnClickListener {
                context.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$phone")).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
            }
        } else {
            call.visibility = GONE
        }
        row.setOnClickListener { onClick() }
    }
}
