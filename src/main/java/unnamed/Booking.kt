/*
 * Holds one ride booking as a Serializable model: fare parts, fee switches, payment and customer
 * data, and the related status codes. Computed properties work out commission, surcharge, tax,
 * tip, tech fee and promo. When actualFare is false they mostly return the stored amounts; when it
 * is true they recompute from the rates. getSubTotal writes the subTotal field, and the
 * percentage-based getters read it, so call it before getTotal. The companion object turns
 * lowercase status and canceller strings into label string resources, and it lists the integer
 * payment codes.
 */
package unnamed

import android.text.TextUtils
import com.woma.driver.R
import java.io.Serializable
import java.util.Locale
import java.util.TimeZone

@Suppress("MemberVisibilityCanBePrivate", "PropertyName")
class Booking : Serializable {
    /**
     * A null or empty stored zone falls back to the device's default time zone id, so the getter
     * never returns null even though the type is nullable.
     */
    val timeZoneDestination: String? = null
        get() = if (TextUtils.isEmpty(field)) TimeZone.getDefault().id else field!!

    var approvalCode: String? = null
    var completedTime: String? = null
    var bookId: String? = null
    var pickup: String? = null
    var destination: String? = null
    var canceller: String? = null
    var subTotal: Double = 0.toDouble()
    var fare: Double = 0.toDouble()
    var total: Double = 0.toDouble()
    var totalCharged: Double = 0.toDouble()
    var paymentType: Int = 0
    var creditInfo: Card? = null //card credit
    var bookingFee: Double = 0.toDouble()
    var tax: Double = 0.toDouble()
    var taxFee: Double = 0.toDouble()
    var promoCode: String? = null
    var promoAmount: Double = 0.toDouble()
    var surchargeFee: Double = 0.toDouble()
    var rushHour: Double = 0.toDouble()
    var tipFee: Double = 0.toDouble()
    var rideSharing: Boolean = false
    var dispatchRideSharing: Boolean? = false
    var delivery: Boolean = false
    var deliveryInfo: ShipmentOrder? = null
    var token: String? = null
    var otherFees: Double = 0.toDouble()
    var heavyTraffic: Double = 0.toDouble()
    var otherFeeDetail: String? = null
    var pickupTime: String? = null
    var couponValue: Double = 0.0
    var couponType: String? = null
    var currencyISO: String? = null
    var tip: Double = 0.0
    var distanceTour: Double = 0.0
    var pricingType: Int = 0
    var commissionValue: Double = 0.0
    var commissionType: String? = null
    var bookFrom: String? = null
    var isMinimum: Int = 0
    var minimum: Double = 0.0
    var bookingFeeActive: Int = 0
    var taxValue: Double = 0.0
    var isVipPassenger: Boolean = false
    var customerName: String? = null
    var customerFirstName: String? = null
    var customerLastName: String? = null
    var remainingAmount: Double = 0.0
    var paymentStatus: String? = null
    var qrImage: String? = null
    var qrName: String? = null
    var isPending: Boolean = false
    var rating: Boolean = false
    var travellerSignature: Boolean = false

    /**
     * -1.0 means no manual edit. taxValueBaseOnSubTotal and tipValue use these edited values in
     * place of any computed amount whenever they differ from -1.0, in either fare mode.
     */
    var taxEdit: Double = -1.0
    var tipEdit: Double = -1.0

    var meetDriverFee = 0.toDouble()

    var psgEmail: String? = null
    var addNote: Boolean = false
    var shortTripChanged: Boolean = false

    var actualFare: Boolean = false

    var isHeavyTraffic: Boolean = false

    var passengerAvatar: String? = null

    var trackingLog: Boolean = false

    //tech fee
    var techFee: Double = 0.toDouble()
    var techFeeValue: Double = 0.toDouble()

    // tech fee to charge: a fixed amount or a percentage of the sub total
    var getTechFeeValue: Double
        get() {
            var finalValue = 0.0
            // While the tech fee is inactive the result is 0.0, whatever techFeeValue holds.
            if (techFeeActive) {
                // A null type or "amount" (any case) means a fixed amount; any other type is a
                // percentage of subTotal. For example, subTotal 80, techFeeValue 5 and type
                // "percent" give 4.0.
                finalValue = (if (techFeeType != null && !techFeeType!!.equals("amount", true)) MathUtils.round(subTotal * techFeeValue / 100, 2) else techFeeValue)
            }
            return finalValue
        }
        set(value) {
            // The setter stores the raw value, so reading back can give a computed percentage
            // rather than what was written.
            techFeeValue = value
        }

    var techFeeActive = false
    var techFeeType: String? = null
    var heavyTrafficActive = false
    var rushHourActive = false
    var taxActive = false
    var airportActive = false
    var otherFeeActive = false
    var tipActive = false
    var meetDriverActive = false
    var serviceActive = false
    var serviceFee: Double = 0.toDouble()

    // passenger location
    var pickupAddressDetails: Address2.AddressDetail? = null
    var destinationAddressDetails: Address2.AddressDetail? = null

    // actual fare
    var editBasicFare = false
    var editTax = false
    var editTip = false
    var editOtherFees = false
    var tollFee: Double = 0.toDouble()
    var tollFeeActive = false
    var tollFeeLimitDriverInputActive = false
    var tollFeeDriverCanInput: Double = 0.0
    var dynamicSurcharge: Double = 0.0
    var otherFeeLimitDriverInputActive = false
    var otherFeeDriverCanInput: Double = 0.0

    var otherFeesDetails: String = ""

    var paidBy: String? = null
    var authAmount: Double = 0.toDouble()

    var transactionStatus: String? = null
    var changedAmount: Double = 0.toDouble()
    var receivedAmount: Double = 0.toDouble()
    var transferredAmount: Double = 0.toDouble()
    var receiptComment: String? = null
    var partnerCommission: Double = 0.0
    var additionalServices: List<AdditionalService>? = null
    var airportSurcharge = 0.toDouble()
    var surchargeType: String? = null
    var surchargeParameter  = 0.toDouble()
    var extraDestination: List<Address2>? = null
    var firstRqPaymentType : Int?= null
    var vehicleImageRequest : String ?=""
    var carTypeService : String ?= ""
    var typeBooking : String ?= ""

    /**
     * Only the value 1 counts as active; any other integer reads as false.
     */
    val isBookingFeeActive: Boolean
        get() = bookingFeeActive == 1

    /**
     * Outside actual-fare mode this returns the stored bookingFee. Otherwise a null type or
     * "amount" returns commissionValue unchanged. For example, subTotal 50 with a 10 percent
     * commission gives 5.0.
     */
    val getCommissionValue: Double
        get() {
            if (!actualFare) {
                return bookingFee
            } else {
                return if (commissionType != null && !"amount".equals(commissionType, true)) MathUtils.round(subTotal * commissionValue / 100, 2) else commissionValue
            }
        }
    /**
     * Outside actual-fare mode this returns the stored rushHour. Reading it also overwrites
     * dynamicSurcharge as a side effect.
     */
    val surchargeValue: Double
        get() {
            if (!actualFare)
                return rushHour
            // For example, fare 20 with surchargeFee 10 and type "percent" gives 2.0; any other
            // type uses surchargeFee as a flat amount.
            val fee: Double = if ("percent".equals(surchargeType, true)) MathUtils.round(fare * surchargeFee / 100, 2) else surchargeFee
            // surchargeParameter acts as a fare multiplier: 1.5 on a fare of 20 adds 10.0. Values
            // below 1 add nothing.
            val dynamic: Double = if (surchargeParameter >= 1) MathUtils.round((surchargeParameter - 1) * fare, 2) else 0.0
            dynamicSurcharge = dynamic
            return fee + dynamic
        }

    /**
     * The parameter isHeavyTraffic shadows the property of the same name, so only the argument
     * decides whether heavyTraffic is added. The result is also stored in subTotal, which later
     * getters read.
     */
    fun getSubTotal(isHeavyTraffic: Boolean, fee: Double, extraFee: Double): Double {
        subTotal = fare + surchargeValue + (if (isHeavyTraffic) heavyTraffic else 0.0) + fee + extraFee
        return subTotal
    }

    /**
     * A null promoCustomerType gives false. Surrounding spaces and letter case are ignored.
     */
    fun isFounderFund(): Boolean {
        return "referral".equals(promoCustomerType?.trim(), true)
    }

    val promoValueBaseOnSubTotal: Double
        get() {
            if (!actualFare)
                return  promoAmount

            // Both subTotal and couponValue must be positive, otherwise the discount is 0.0.
            // couponType is asserted non-null here. For example, subTotal 40 with a 25 percent
            // coupon gives 10.0.
            return if (subTotal > 0 && couponValue > 0)
                (if ("amount".equals(couponType!!, true)) couponValue else MathUtils.round(subTotal * couponValue / 100, 2))
            else
                0.0
        }

    /**
     * Prefers the first name and falls back to customerName when the first name is null or empty,
     * so the result can still be null.
     */
    val psgName: String?
        get() = if (customerFirstName.isNullOrEmpty()) customerName else customerFirstName


    var promoCustomerType: String? = null


    /**
     * Identity rests on bookId alone, so two bookings with null ids compare equal. hashCode
     * matches this by returning 0 for a null id.
     */
    override fun equals(other: Any?): Boolean {
        return other != null && other is Booking
                && other.bookId == bookId
    }

    override fun hashCode(): Int {
        return bookId?.hashCode() ?: 0
    }

    fun getTotal(subTotal: Double, airportSurcharge: Boolean, driverInput: Double, rule: FleetInfo.CurrencyRule?): Double{
        // The argument subTotal is the base, but the tax, tip, tech fee, commission and promo
        // getters read the subTotal field, so the two should agree. The airport surcharge is added
        // only when the flag argument is true. The meet driver fee is added only when
        // meetDriverActive is set.
        val total = subTotal + (if (airportSurcharge) this.airportSurcharge else 0.0) + (if (meetDriverActive) meetDriverFee else 0.0) + driverInput + taxValueBaseOnSubTotal + tipValue + getTechFeeValue + getCommissionValue - promoValueBaseOnSubTotal

        // A negative sum, for example a promo larger than everything else, becomes 0.0. Otherwise
        // the sum is rounded with the rule's digits (2 when there is no rule) and the rule's mode.
        return if(total>=0){
            MathUtils.roundWithMode(total, rule?.digits ?: 2, rule?.mode)
        }else{
            0.0
        }
    }

    // editable when any edit option is on or any additional service is not compulsory
    fun getSubTotalEditable(): Boolean{
        // addNote and heavyTrafficActive also make it editable. A null service list adds nothing,
        // and the "Compulsory" type check ignores case.
        return editBasicFare || editOtherFees || heavyTrafficActive || addNote || additionalServices?.any { !"Compulsory".equals(it.type, true)} ?: false
    }

    val taxValueBaseOnSubTotal: Double
        get() {
            return if (!taxActive) {
                0.0
            } else {
                // Inactive tax gives 0.0. Otherwise the manual edit wins, then taxFee outside
                // actual-fare mode, else a percentage of subTotal: subTotal 100 with taxValue 8
                // gives 8.0.
                if (taxEdit != -1.0) taxEdit else if (!actualFare) taxFee else MathUtils.round(subTotal * taxValue / 100, 2)
            }
        }
    val tipValue: Double
        get() {
            return if (!tipActive) {
                0.0
            } else {
                // This follows the same order as the tax getter, using tipFee and the tip
                // percentage. For example, subTotal 60 with tip 15 gives 9.0.
                if (tipEdit != -1.0) tipEdit else if (!actualFare) tipFee else MathUtils.round(subTotal * tip / 100, 2)
            }
        }


    companion object {
        fun getLabelResId(status: String?, cancelBy: String?) : Int {
            // Lowercasing with Locale.US makes matching independent of case and device locale. A
            // null or unknown status falls through to the "complete" label.
            when (status?.toLowerCase(Locale.US)) {
                CASH -> return R.string.cash
                CREDIT -> return R.string.personal_card
                PREPAID -> return R.string.corporate_prepaid
                PAX_WALLET -> return R.string.wallet
                NO_SHOW -> return R.string.noshow
                CORPORATE_CARD -> return R.string.corporate_card
                FLEET_CARD -> return R.string.fleet_card
                MDISPATCHER_CARD -> return R.string.partner_card
                CASH_BY_RECIPIENT -> return R.string.cash_by_recipient
                CASH_BY_SENDER -> return R.string.cash_by_sender
                TNG_WALLET -> return R.string.tng_ewallet
                PAY_DMC_CARD -> return R.string.credit_external
                APPLE_PAY -> return R.string.pay_with_apple_pay
                DIRECT_INVOICING -> return R.string.direct_billing
                INCIDENT -> return R.string.incident
                QR_CODE -> return R.string.qr_code
                CANCELED -> {
                    // A null or unrecognised canceller falls back to the passenger label.
                    return when (cancelBy?.toLowerCase(Locale.US)) {
                        CANCELED_BY_MDISPATCHER -> R.string.cancel_by_mdispatch
                        CANCELED_BY_PASSENGER -> R.string.canceled_by_passenger
                        CANCELED_BY_DISPATCH -> R.string.cancel_by_dispatch
                        CANCELED_BY_PARTNER -> R.string.canceled_by_partner
                        CANCELED_BY_CC -> R.string.canceled_by_cc
                        CANCELED_BY_DRIVER -> R.string.canceled_by_driver
                        CANCELED_BY_WB -> R.string.canceled_by_wb
                        CANCELED_BY_CORPORATE_ADMIN -> R.string.corp_cancel
                        CANCELED_BY_DMC -> R.string.canceled_by_dmc
                        CANCELED_BY_API -> R.string.canceled_by_api
                        CANCELED_TIMEOUT -> R.string.canceled_by_timeout
                        else -> R.string.canceled_by_passenger
                    }
                }
                else -> return R.string.complete
            }
        }

        /**
         * All status and canceller codes are lowercase because getLabelResId compares them against
         * lowercased input.
         */
        const val CASH = "cash"
        const val TNG_WALLET = "tngewallet"



        const val CANCELED = "canceled"

        const val CANCELED_BY_PASSENGER = "passenger"


        const val CANCELED_BY_CORPORATE_ADMIN = "corpad"




        const val CREDIT = "credit"
        const val PAX_WALLET = "paxwallet"
        const val FLEET_CARD = "fleetcard"

        const val CASH_BY_RECIPIENT = "cashbyrecipient"
        const val CASH_BY_SENDER = "cashbysender"

        const val APPLE_PAY = "applepay"

        const val DIRECT_INVOICING = "directbilling"

        const val CANCELED_BY_DRIVER = "driver"

        const val CORPORATE_CARD = "corporatecard"

        const val MDISPATCHER_CARD = "mdispatchercard"

        const val PREPAID = "prepaid"
        const val NO_SHOW = "noshow"
        const val INCIDENT = "incident"
        const val QR_CODE = "qrcode"

        const val PAY_DMC_CARD = "creditcardexternal"

        const val CANCELED_BY_CC = "cc"


        const val CANCELED_TIMEOUT = "timeout"

        const val CANCELED_BY_API = "api"
        const val CANCELED_BY_MDISPATCHER = "mdispatcher"

        const val CANCELED_BY_DISPATCH = "dispatch"


        const val CANCELED_BY_PARTNER = "partner"


        const val CANCELED_BY_WB = "webbooking"


        const val CANCELED_BY_DMC = "dmc"


        /**
         * These integer payment codes are not continuous: 5, 7, 11 and 15 are not defined here.
         */
        const val PAY_BY_CASH = 0
        const val PAY_BY_PASSENGER = 1
        const val PAY_BY_INPUT = 2
        const val PAY_BY_FLEET_CARD = 3
        const val PAY_BY_SWIPE_CARD = 4
        const val PAY_BY_DIRECT_BILLING = 6
        const val PAY_BY_PRE_PAID = 8
        const val PAY_BY_QR_CODE = 9
        const val PAY_BY_APPLE = 10
        const val PAY_BY_PAX_WALLET = 13
        const val PAY_BY_DMC_CARD = 12
        const val PAY_BY_TNG_WALLET = 14
        const val PAY_BY_CASH_BY_SENDER = 16
        const val PAY_BY_CASH_BY_RECIPIENT = 17

        const val CAB_HAILING = "Car-hailing"


    }
}
