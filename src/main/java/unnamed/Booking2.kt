/*
 * Models one booking, with its passenger, route, fare, payment, flight and delivery details, and
 * builds it from server JSON through the hand-written BookJsonAdapter. fromAny and parseList in
 * the companion create a Gson with that adapter, so every parsed booking passes field by field
 * through deserialize. deserialize reads the top-level object, its "request" block and several
 * info blocks in a fixed order, and later blocks may overwrite status, duration, note, vehicle
 * type and promotion text set earlier. Derived properties map the integer status and payment codes
 * to string resources and flags for display. toJson goes through the same adapter, whose serialize
 * side writes only pickup, destination and a platform tag, and equality and hashing use bookId
 * alone.
 */
package unnamed

import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import com.google.gson.reflect.TypeToken
import com.woma.driver.R
import java.io.Serializable
import java.lang.reflect.Type
import java.text.SimpleDateFormat
import java.util.Locale

class Booking2 : Serializable {
    /**
     * Status code from the companion constants. It stays 0 (NONE) when the JSON has no status.
     * deserialize rewrites it through setStatus, the arrived checks and the driver cancel
     * handling.
     */
    var status = 0
    var offerInterval: String? = null
    var bookId: String? = null
    var requestId: String? = null
    var tripId: String? = null
    var pricingType = 0
    var fleetId: String? = null
    var pickUpOrder: Int? = null
    var dropOffOrder: Int? = null
    /**
     * Both flight times start at 0 and are replaced only by non-null departuretime and arrivaltime
     * values from request.moreInfo.flightInfo.
     */
    var arrivalTime: Long? = 0L
    var departureTime: Long? = 0L
    /**
     * Filled from request.extraDestination through Address2.getList.
     */
    var extraDestination: ArrayList<Address2>? = null

    var psgFirstName: String? = null
    var psgLastName: String? = null
    var psgAvatar: String? = null
    /**
     * Taken from psgInfo.rank and left at 0 when absent.
     */
    var rank = 0

    /**
     * Filled from request.estimate.fare.etaFare. It stays null when that value is missing or JSON
     * null, unlike estimate, which defaults to 0.0.
     */
    var fare: Double? = null

    // "Now" marks an immediate pickup, which has no pickup time
    var pickUpTime: String? = null
        get() {
            return if (("Now" == field)) null else field
        }
    var paxNumber: Int? = null
    var luggageNumber: Int? = null
    var hourly = 0
    /**
     * Holds request.type, while the separate type field below holds flightInfo.type instead.
     */
    var typeMode = 0
    var packageRateName: String? = null
    var vehicleType: String? = null
    var services: ArrayList<ServiceItem>? = null

    var flightNumber: String? = null
    var airline: String? = null
    var ident: String? = null
    var faFlightID: String? = null
    /**
     * Joins airline and flight number, e.g. airline "XY" and flightNumber "123" give "XY - 123".
     * With a null or empty airline only flightNumber is returned, which may itself be null.
     */
    val airlineAndFlight: String?
        get() = if (TextUtils.isEmpty(airline)) flightNumber else String.format("%s - %s", airline, flightNumber)

    var driverUserId: String? = null
    var canceled = 0
    var psgPhone: String? = null
    var psgUserId: String? = null
    /**
     * Two-element array filled from positions 0 and 1 of psgInfo.geo. It stays null when that JSON
     * array is empty.
     */
    var geo: DoubleArray? = null
    /**
     * Set first from engagedInfo.duration, then from durationInfo.engaged, then, for status
     * DROPPED_OFF, from the time block. Each later source overrides the earlier one.
     */
    var duration: Long = 0
    /**
     * Read from durationInfo.arrived; a positive value forces status to ARRIVED during parsing.
     */
    var arrived: Long = 0
    var isShareLocation = false
    var voipAccount: String? = null

    //promotion
    var promoCustomerType: String? = null
    /**
     * The InterFinish fields come from top-level JSON keys (promoCustomerType, totalCharged,
     * paymentType, promoAmount). They are kept apart from the same-named keys inside request.
     */
    var promoCustomerTypeInterFinish: String? = null
    /**
     * Display text of the discount. It is either request.promoValue as sent or text built from
     * promoInfo, such as "-10%".
     */
    var promoValue: String? = null

    var currencyISO: String? = null
    var isNewTips = false
    var tip = 0.0
    var paymentType: Int? = null
    var bookFrom: String? = null
    var psgFleetId: String? = null
    /**
     * Offer location from offeredInfo.location; the JSON key for lng is "lon".
     */
    var lat = 0.0
    var lng = 0.0
    var instructions: Instructions? = null
    var creditInfo: Card? = null
    var superHelper = false
    var pickup: Address2? = null
    var destination: Address2? = null

    var isAssignedJob = false
    var receivedTime: Long = 0
    var isArriving = false
    var isFCM = false
    var corporateId: String? = null
    var isReservation = false

    //estimate
    var estimate = 0.0
    /**
     * Both come from offeredInfo. distance is read as a float and then widened, so it keeps only
     * float precision.
     */
    var distance = 0.0

    //estimate from market
    var estimateMarket = 0.0
    /**
     * Taken from request.estimate.estimateValue and distanceValue, separate from the offeredInfo
     * values above.
     */
    var distanceMarket: Double = 0.0
    var typeRate: Int? = null
    var etaFare: EtaFare? = null
    var totalWithoutPromo: Double? = null
    /**
     * Stays 0.0 unless request.estimate.fare carries a non-null remainingAmount.
     */
    var remainingAmount: Double = 0.0
    var shortTrip = false

    //update
    var updateStatus = 0

    var isDispatchImmediate = false
    var isDispatchRideSharing = false

    //preMode
    var preMode: String? = null

    //intercity
    var intercityInfo: IntercityInfo? = null

    var countdownDuration: Int? = null

    /**
     * deserialize always resets this to false.
     */
    var isShareTimeout: Boolean = false

    //intercity finish
    var totalChargedInterFinish: Double? = 0.0
    var paymentTypeInterFinish: Int? = null
    var promoAmountInterFinish: Double? = 0.0

    //delivery
    var deliveryPhotos: ArrayList<String>? = null
    var goodPhotos: ArrayList<String>? = null

    /**
     * Defaults used when the JSON lacks these keys: jobType "transport", and -1 for type and code.
     */
    var jobType: String = "transport"
    /**
     * Holds flightInfo.type from request.moreInfo, not the booking kind.
     */
    var type: Int? = -1
    var msg: String = ""
    var code: Int? = -1
    /**
     * Keeps only the points string of request.overviewPolyline, not the whole object.
     */
    var overviewPolyline: String = ""
    /**
     * deserialize clears this unless the top-level delivery flag is true, so a deliveryInfo block
     * on its own does not survive parsing.
     */
    var deliveryInfo: ShipmentOrder? = null

    /**
     * True only when promoCustomerType, after trimming, equals "referral" ignoring case; a null
     * value gives false.
     */
    val isFounderFund: Boolean
        get() {
            val referral = "referral".equals(promoCustomerType?.trim(), true)
            return referral
        }

    /**
     * CONFIRM, BOOKED, COMPLETE and DROPPED_OFF share values with ADD, CONTINUE, ENGAGED and
     * RECEIVED, so ENGAGED (4), for example, shows the on-board text. 17 is ARRIVED, and every
     * other code, including OFFERED, falls back to pending.
     */
    val statusString: Int
        get() {
            return when (status) {
                CONFIRM -> R.string.confirm_reservation
                BOOKED -> R.string.driver_on_way
                COMPLETE -> R.string.psg_on_board
                DROPPED_OFF, STOPPED -> R.string.dropped_off
                17 -> R.string.arrived_waiting
                else -> R.string.pending
            }
        }

    /**
     * Same mapping as getPaymentTextResId, but on the nullable field. A null or unknown code gives
     * 0, which is not a usable resource id, so callers need to handle 0 before resolving it.
     */
    val paymentText: Int
        get() {
            return when (paymentType) {
                CASH, CASH_BY_RECIPIENT, CASH_BY_SENDER -> R.string.cash
                PERSONAL -> R.string.personal_card
                PARTNER_CARD -> R.string.partner_card
                CORPORATE -> R.string.corporate_card
                DIRECT_BILLING -> R.string.direct_invoicing
                FLEET_CARD -> R.string.external_card
                PRE_PAID -> R.string.corporate_prepaid
                QR_CODE -> R.string.qr_code
                APPLE_PAY -> R.string.apple_pay
                DMC_CARD -> R.string.credit_external
                PAX_WALLET -> R.string.wallet
                TNG_WALLET -> R.string.tng_ewallet
                else -> 0
            }
        }

    /**
     * Returns null for the placeholders "no name" and "noname" in any letter case. A null first
     * name also yields null.
     */
    val psgName: String?
        get() {
            return if (!"no name".equals(psgFirstName, true) && !"noname".equals(psgFirstName, true)) {
                psgFirstName
            } else null
        }

    /**
     * True when bookFrom is one of the listed sources. bookFrom is lower-cased with Locale.US so
     * the match does not depend on the device locale, and a null bookFrom gives false.
     */
    private val isFromPartner: Boolean
        private get() {
            val books = arrayOf("cc", "api", "dmc", "kiosk", "web booking", "mdispatcher", "partner")
            return books.contains(bookFrom?.toLowerCase(Locale.US))
        }

    /**
     * True if either the flight number or the airline is non-empty.
     */
    fun hasFlightInfo(): Boolean = !TextUtils.isEmpty(flightNumber) || !TextUtils.isEmpty(airline)

    /**
     * True for the three cash codes; a null paymentType gives false.
     */
    val isOfflinePayment: Boolean
        get() = listOf(CASH, CASH_BY_RECIPIENT, CASH_BY_SENDER).contains(paymentType)

    var isHighLight = false
    var isStartTrip = false
    var isServiceActive = false
    var note: String? = null
    var isShowNavigate = false

    fun setIsStartTrip(isStartTrip: Boolean) {
        this.isStartTrip = isStartTrip
    }

    /**
     * Maps a status name to its code; any status past the offer stage marks the trip as started.
     */
    fun setStatus(status: String) {
        // Names are matched case-sensitively, and unknown names map to NONE (0); for example,
        // "Booked" becomes NONE.
        when (status) {
            "offered" -> this.status = OFFERED
            "confirmed" -> this.status = CONFIRM
            "booked" -> this.status = BOOKED
            "engaged" -> this.status = ENGAGED
            "pre" -> this.status = PRE
            "action" -> this.status = ACTION
            "pending" -> this.status = PENDING
            "canceled" -> this.status = B_CANCELED
            "droppedOff" -> this.status = DROPPED_OFF
            "completed" -> this.status = COMPLETED
            "noShow" -> this.status = NO_SHOW
            "incident" -> this.status = B_INCIDENT
            "delivering" -> this.status = DELIVERING
            "delivered" -> this.status = DELIVERED
            "collecting" -> this.status = COLLECTING
            "arrived" -> this.status = ARRIVED
            else -> this.status = NONE
        }
        // For example, "booked" sets 3, which is not in the list, so isStartTrip becomes true,
        // while "pending" leaves it unchanged. Nothing here sets it back to false, so once true it
        // stays true.
        if (!listOf(0, OFFERED, CONFIRM, PENDING, PRE, ACTION).contains(this.status)) setIsStartTrip(true)
    }

    /**
     * The adapter's serialize side decides the output, so the result holds only pickup,
     * destination and the platform tag, not the other fields. A new Gson is built on each call.
     */
    fun toJson(): String {
        val gson = GsonBuilder().registerTypeAdapter(Booking2::class.java, BookJsonAdapter()).create()
        return gson.toJson(this)
    }

    /**
     * Converts between JSON and Booking2 for Gson. Reading walks the server shape, while writing
     * emits a small body. Every key is optional, and absent keys leave the Booking2 defaults in
     * place.
     */
    class BookJsonAdapter : JsonDeserializer<Booking2>, JsonSerializer<Booking2> {
        @Throws(JsonParseException::class)
        override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Booking2 {
            // Starts from defaults, and each has-check block overwrites a field only when its key
            // is present.
            val book = Booking2()
            book.isShareTimeout = false
            val jo = json.asJsonObject
            if (jo.has("code")) book.code = jo["code"].asInt
            if (jo.has("bookId")) book.bookId = jo["bookId"].asString
            if (jo.has("requestId")) book.requestId = jo["requestId"].asString
            if (jo.has("tripId")) book.tripId = jo["tripId"].asString
            if (jo.has("pricingType")) book.pricingType = jo["pricingType"].asInt
            if (jo.has("pickUpOrder")) book.pickUpOrder = jo["pickUpOrder"].asInt
            if (jo.has("dropOffOrder")) book.dropOffOrder = jo["dropOffOrder"].asInt
            if (jo.has("fleetId")) book.fleetId = jo["fleetId"].asString
            // Status text goes through setStatus, which can also set isStartTrip. Later blocks can
            // still overwrite status.
            if (jo.has("status")) {
                val status = jo["status"].asString
                book.setStatus(status)
            }
            if (jo.has("offerInterval")) book.offerInterval = jo["offerInterval"].asString
            if (jo.has("bookFrom")) book.bookFrom = jo["bookFrom"].asString
            if (jo.has("currencyISO")) {
                book.currencyISO = jo["currencyISO"].asString
            }
            // When both are present, the currency object wins over currencyISO, since it is read
            // second.
            if (jo.has("currency")) {
                val currency = jo.getAsJsonObject("currency")
                book.currencyISO = currency["iso"].asString
            }
            if (jo.has("superHelper")) book.superHelper = jo["superHelper"].asBoolean

            if (jo.has("request")) {
                val request = jo.getAsJsonObject("request")
                if (request.has("note")) book.note = request["note"].asString
                // A non-empty "notes" replaces any "note" read just before.
                if (request.has("notes") && !request["notes"].asString.isNullOrEmpty()) book.note = request["notes"].asString
                if (request.has("promoValue")) {
                    book.promoValue = request["promoValue"].asString
                }
                if (request.has("promoCustomerType")) {
                    book.promoCustomerType = request["promoCustomerType"].asString
                }
                if (request.has("tip")) book.tip = request["tip"].asDouble
                if (request.has("psgFleetId")) book.psgFleetId = request["psgFleetId"].asString
                if (request.has("paymentType")) {
                    book.paymentType = request["paymentType"].asInt
                }
                if (request.has("pickUpTime")) {
                    book.pickUpTime = request["pickUpTime"].asString
                }
                if (request.has("pickup")) {
                    book.pickup = Address2.get(request["pickup"])
                }
                if (request.has("destination")) {
                    book.destination = Address2.get(request["destination"])
                }
                if (request.has("extraDestination")) {
                    book.extraDestination = Address2.getList(request["extraDestination"])
                }

                // Only the first element of the vehicleType array is kept. vehicleTypeRequest is
                // read after it and replaces it when present.
                if (request.has("vehicleType")) {
                    book.vehicleType = request["vehicleType"].asJsonArray[0].asString
                }
                if (request.has("instructions")) {
                    if (!request["instructions"].isJsonNull) {
                        book.instructions = Gson().fromJson<Instructions>(request["instructions"], Instructions::class.java)
                    }
                }
                if (request.has("vehicleTypeRequest")) {
                    book.vehicleType = request["vehicleTypeRequest"].asString
                }
                if (request.has("services")) {
                    val services = request["services"]
                    book.services = ServiceItem.parseServiceList(services)
                }

                if (request.has("serviceActive")) {
                    book.isServiceActive = request["serviceActive"].asBoolean
                }
                if (request.has("moreInfo")) {
                    val moreInfo = request.getAsJsonObject("moreInfo")
                    if (moreInfo.has("flightInfo")) {
                        val fInfo = moreInfo.getAsJsonObject("flightInfo")
                        if (fInfo.has("flightNumber") && !fInfo["flightNumber"].isJsonNull) book.flightNumber = fInfo["flightNumber"].asString
                        if (fInfo.has("airline") && !fInfo["airline"].isJsonNull) book.airline = fInfo["airline"].asString
                        if (fInfo.has("type") && !fInfo["type"].isJsonNull) book.type = fInfo["type"].asInt
                        if (fInfo.has("ident") && !fInfo["ident"].isJsonNull) book.ident = fInfo["ident"].asString
                        if (fInfo.has("faFlightID") && !fInfo["faFlightID"].isJsonNull) book.faFlightID = fInfo["faFlightID"].asString
                        if (fInfo.has("departuretime") && !fInfo["departuretime"].isJsonNull) book.departureTime = fInfo["departuretime"].asLong
                        if (fInfo.has("arrivaltime") && !fInfo["arrivaltime"].isJsonNull) book.arrivalTime = fInfo["arrivaltime"].asLong
                    }
                }
                if (request.has("hourly") && !request["hourly"].isJsonNull) book.hourly = request["hourly"].asInt
                if (request.has("packageRateName") && !request["packageRateName"].isJsonNull) book.packageRateName = request["packageRateName"].asString
                if (request.has("type") && !request["type"].isJsonNull) book.typeMode = request["type"].asInt
                if (request.has("paxNumber") && !request["paxNumber"].isJsonNull) book.paxNumber = request["paxNumber"].asInt
                if (request.has("luggageNumber") && !request["luggageNumber"].isJsonNull) book.luggageNumber = request["luggageNumber"].asInt
                // When present and not null, overviewPolyline must be an object with a "points"
                // string.
                if (request.has("overviewPolyline") && !request["overviewPolyline"].isJsonNull) book.overviewPolyline = request.getAsJsonObject("overviewPolyline")["points"].asString
                if (request.has("estimate")) {
                    val est = request.getAsJsonObject("estimate")
                    if (est.has("fare") && !est["fare"].isJsonNull) {
                        val obj = est.getAsJsonObject("fare")
                        // The whole fare object is mapped into EtaFare with a plain Gson. Selected
                        // values are also copied onto top-level fields.
                        book.etaFare = Gson().fromJson<EtaFare>(obj, EtaFare::class.java)
                        if (obj.has("etaFare") && !obj["etaFare"].isJsonNull) book.fare = obj["etaFare"].asDouble
                        if (obj.has("totalWithoutPromo") && !obj["totalWithoutPromo"].isJsonNull) book.totalWithoutPromo = obj["totalWithoutPromo"].asDouble
                        if (obj.has("typeRate")) book.typeRate = obj["typeRate"].asInt
                        if (obj.has("shortTrip")) book.shortTrip = obj["shortTrip"].asBoolean
                        if (obj.has("remainingAmount") && !obj["remainingAmount"].isJsonNull) book.remainingAmount = obj["remainingAmount"].asDouble
                    }
                    if (est.has("estimateValue") && !est["estimateValue"].isJsonNull) book.estimateMarket = est["estimateValue"].asDouble
                    if (est.has("distanceValue") && !est["distanceValue"].isJsonNull) book.distanceMarket = est["distanceValue"].asDouble
                }
                // Replaces promoValue from the request with formatted text. Type "amount" with
                // value "5" gives "-" plus 5 formatted in the given ISO currency. Any other
                // non-null type with value "10" gives "-10%". A missing or empty value becomes
                // "0", and a null type leaves promoValue as it was.
                if (request.has("promoInfo")) {
                    val promo = request.getAsJsonObject("promoInfo")
                    val type = if (promo.has("type")) promo["type"].asString else null
                    val value = if (promo.has("value")) if (promo["value"].asString.isNullOrEmpty()) "0" else promo["value"].asString else "0"
                    val iso = if (promo.has("currencyISO")) promo["currencyISO"].asString else null
                    if ("amount" == type) {
                        book.promoValue = String.format("-%s", CurrencyFormatter.MoneyFormatter.format(iso, value.toDouble()))
                    } else if (type != null) {
                        book.promoValue = String.format("-%s%%", value)
                    }
                }
            }

            if (jo.has("offeredInfo")) {
                val offerInfo = jo.getAsJsonObject("offeredInfo")
                if (offerInfo.has("estimateValue")) book.estimate = offerInfo["estimateValue"].asDouble
                if (offerInfo.has("distanceValue")) book.distance = offerInfo["distanceValue"].asFloat.toDouble()
                if (offerInfo.has("location")) {
                    val loc = offerInfo["location"].asJsonObject
                    if (loc.has("lat")) book.lat = loc["lat"].asDouble
                    if (loc.has("lon")) book.lng = loc["lon"].asDouble
                }
            }
            if (jo.has("engagedInfo")) {
                val engagedInfo = jo.getAsJsonObject("engagedInfo")
                if (engagedInfo.has("duration")) {
                    book.duration = engagedInfo["duration"].asLong
                }
            }
            // durationInfo is read after engagedInfo, so its engaged value overrides duration.
            if (jo.has("durationInfo")) {
                val engagedInfo = jo.getAsJsonObject("durationInfo")
                if (engagedInfo.has("engaged")) {
                    book.duration = engagedInfo["engaged"].asLong
                }
                if (engagedInfo.has("arrived")) {
                    book.arrived = engagedInfo["arrived"].asLong
                    // A positive arrived time forces ARRIVED, but drvCancel or drvConfirm below
                    // can still replace it.
                    if (book.arrived > 0) {
                        book.status = ARRIVED
                    }
                }
                if (engagedInfo.has("countdownNoshow")) {
                    book.countdownDuration = engagedInfo["countdownNoshow"].asInt
                }
            }
            if (jo.has("psgInfo")) {
                // Errors inside the passenger block are printed and swallowed. Fields set before
                // the failure keep their values, and parsing continues with the next block.
                try {
                    val info = jo.getAsJsonObject("psgInfo")
                    val fn = if (info.has("firstName")) info["firstName"].asString else null
                    val ln = if (info.has("lastName")) info["lastName"].asString else null
                    book.psgFirstName = fn
                    book.psgLastName = ln
                    if (info.has("creditInfo")) {
                        book.creditInfo = Gson().fromJson<Card>(info["creditInfo"], Card::class.java)
                    }
                    if (info.has("phone")) book.psgPhone = info["phone"].asString
                    if (info.has("userId")) book.psgUserId = info["userId"].asString
                    if (info.has("avatar")) book.psgAvatar = info["avatar"].asString
                    if (info.has("rank")) book.rank = info["rank"].asInt
                    if (info.has("shareLocation")) book.isShareLocation = info["shareLocation"].asBoolean
                    if (info.has("voipAccount")) book.voipAccount = info["voipAccount"].asString
                    if (info.has("geo")) {
                        val array = info.getAsJsonArray("geo")
                        // Reads indexes 0 and 1 whenever the array is non-empty.
                        if (array.size() > 0) {
                            val geo = DoubleArray(2)
                            geo[0] = array[0].asDouble
                            geo[1] = array[1].asDouble
                            book.geo = geo
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            if (jo.has("drvInfo") && !jo["drvInfo"].isJsonNull) {
                val drvInfo = jo.getAsJsonObject("drvInfo")
                if (drvInfo.has("userId")) book.driverUserId = drvInfo["userId"].asString
            }
            // drvCancel takes precedence, so when it is present drvConfirm is not read at all. A
            // non-null drvCancel with a status marks the booking canceled, resets status to 0
            // (NONE) and sets isStartTrip.
            if (jo.has("drvCancel")) {
                val drvCancel = jo["drvCancel"]
                if (!drvCancel.isJsonNull && drvCancel.asJsonObject.has("status")) {
                    book.canceled = 1
                    book.status = 0
                    book.isStartTrip = true
                }
            } else if (jo.has("drvConfirm")) {
                val drvConfirm = jo["drvConfirm"]
                if (!drvConfirm.isJsonNull) {
                    val conf = jo.getAsJsonObject("drvConfirm")
                    if (conf.has("status")) {
                        val status = conf["status"].asString
                        book.setStatus(status)
                    }
                }
            }
            // 5 is DROPPED_OFF (and RECEIVED). Duration becomes droppedOff minus pickUpTime in
            // milliseconds; for example, 10:00:00.000 to 10:30:00.000 gives 1800000. Any missing
            // key or parse error is ignored and leaves the earlier duration.
            if (book.status == 5) {
                try {
                    val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault())
                    val time = jo.getAsJsonObject("time")
                    val pickUpTime = time["pickUpTime"].asString
                    val droppedOff = time["droppedOff"].asString
                    val dropOffTime = format.parse(droppedOff).time
                    val pickTime = format.parse(pickUpTime).time
                    book.duration = dropOffTime - pickTime
                } catch (ex: Exception) {
                }
            }

            // Any non-empty time.arriving sets isArriving. A non-empty time.arrived forces ARRIVED
            // unless status is already ENGAGED or DROPPED_OFF.
            if (jo.has("time")) {
                val time = jo.getAsJsonObject("time")
                if (time.has("arriving")) {
                    val isArriving = time["arriving"].asString
                    if (!isArriving.isNullOrEmpty()) {
                        book.isArriving = true
                    }
                }
                if (time.has("arrived")) {
                    val isArrived = time["arrived"].asString
                    if (!isArrived.isNullOrEmpty() && !listOf(ENGAGED, DROPPED_OFF).contains(book.status)) {
                        book.status = ARRIVED
                    }
                }
            }
            if (jo.has("corporateInfo")) {
                val corporateInfo = jo.getAsJsonObject("corporateInfo")
                if (corporateInfo.has("corporateId")) book.corporateId = corporateInfo["corporateId"].asString
            }

            // reservation and dispatchRideSharing default to false when absent.
            val reservation = if (jo.has("reservation")) jo["reservation"].asBoolean else false
            book.isReservation = reservation

            val dispatchRideSharing = if (jo.has("dispatchRideSharing")) jo["dispatchRideSharing"].asBoolean else false
            book.isDispatchRideSharing = dispatchRideSharing

            if (jo.has("preMode")) {
                book.preMode = jo["preMode"].asString
            }
            if (jo.has("intercityInfo") && !jo["intercityInfo"].isJsonNull) {
                book.intercityInfo = Gson().fromJson<IntercityInfo>(jo["intercityInfo"], IntercityInfo::class.java)
            }
            // These top-level values fill the InterFinish fields and do not touch paymentType or
            // promoValue.
            if (jo.has("totalCharged")) {
                book.totalChargedInterFinish = jo["totalCharged"].asDouble
            }
            if (jo.has("paymentType")) {
                book.paymentTypeInterFinish = jo["paymentType"].asInt
            }
            if (jo.has("promoAmount")) {
                book.promoAmountInterFinish = jo["promoAmount"].asDouble
            }
            if (jo.has("promoCustomerType")) {
                book.promoCustomerTypeInterFinish = jo["promoCustomerType"].asString
            }
            if (jo.has("deliveryInfo") && !jo["deliveryInfo"].isJsonNull) {
                book.deliveryInfo = Gson().fromJson<ShipmentOrder>(jo["deliveryInfo"], ShipmentOrder::class.java)
            }
            if (jo.has("jobType")) {
                book.jobType = jo["jobType"].asString
            }
            // The delivery flag is reduced to 1 or 0. With 0, the deliveryInfo parsed above is
            // dropped.
            val delivery = if (jo.has("delivery")) {
                if (jo["delivery"].asBoolean) 1 else 0
            } else {
                0
            }
            if (delivery == 0) {
                book.deliveryInfo = null
            }
            return book
        }

        /**
         * Writes only pickup, an optional destination and the platform "Android". context is not
         * used, so nested objects go through a plain Gson.
         */
        override fun serialize(book: Booking2, typeOfSrc: Type, context: JsonSerializationContext): JsonElement {
            val gson = Gson()
            val jo = JsonObject()
            jo.add("pickup", gson.toJsonTree(book.pickup))
            if (book.destination != null) {
                jo.add("destination", gson.toJsonTree(book.destination))
            }
            jo.addProperty("platform", "Android")
            return jo
        }
    }

    /**
     * Identity is bookId alone, so two bookings with null bookId are equal. Kotlin hashes a null
     * String? to 0, which keeps hashCode consistent with this.
     */
    override fun equals(other: Any?): Boolean {
        return other is Booking2 && bookId == other.bookId
    }

    override fun hashCode(): Int {
        return bookId.hashCode()
    }

    /**
     * Needs all three: the caller's flag on, a non-empty voipAccount, and a bookFrom outside the
     * partner sources.
     */
    fun isShowVoip(voipPax: Boolean): Boolean {
        return voipPax && !voipAccount.isNullOrEmpty() && !isFromPartner
    }

    /**
     * Several names share values: UPDATE and OFFERED are 1, ADD and CONFIRM 2, BOOKED and CONTINUE
     * 3, ENGAGED and COMPLETE 4, RECEIVED and DROPPED_OFF 5. A when branch on one name therefore
     * also matches its alias.
     */
    companion object BookParser {
        const val CANCEL = -1
        const val INCIDENT = -2
        const val NONE = 0
        const val OFFERED = 1
        const val ADD = 2
        const val CONFIRM = 2
        const val BOOKED = 3
        const val CONTINUE = 3
        const val ENGAGED = 4
        const val COMPLETE = 4
        const val RECEIVED = 5
        const val DROPPED_OFF = 5
        const val STOPPED = 6
        const val COMPLETED = 7
        const val PRE = 13
        const val B_INCIDENT = 8
        const val NO_SHOW = 9
        const val B_CANCELED = 10
        const val PENDING = 11
        const val UPDATE = 1
        const val ACTION = 12
        const val DELIVERING = 14
        const val DELIVERED = 16
        const val COLLECTING = 15
        const val ARRIVED = 17
        /**
         * TypeToken subclass that keeps the List<Booking2?> type at runtime for parseList.
         */
        class BookListType : TypeToken<List<Booking2?>?>()

        /**
         * Parses the toString() text of any, so the argument must print as a JSON object. Fields
         * are filled by BookJsonAdapter.deserialize.
         */
        fun fromAny(any: Any): Booking2 {
            val gson = GsonBuilder().registerTypeAdapter(Booking2::class.java, BookJsonAdapter()).create()
            return gson.fromJson(any.toString(), Booking2::class.java)
        }

        /**
         * Same as fromAny, but for a JSON array; each element goes through the adapter.
         */
        fun parseList(any: Any): List<Booking2>? {
            val gson = GsonBuilder().registerTypeAdapter(Booking2::class.java, BookJsonAdapter()).create()
            return gson.fromJson(any.toString(), BookListType().type)
        }

        /**
         * CASH_BY_SENDER and CASH_BY_RECIPIENT count as cash in isOfflinePayment and in both text
         * mappings.
         */
        const val CASH = 1
        const val CASH_BY_SENDER = 16
        const val CASH_BY_RECIPIENT = 17
        const val PERSONAL = 2
        const val CORPORATE = 4
        const val PRE_PAID = 7
        const val PARTNER_CARD = 3
        const val DIRECT_BILLING = 5
        const val QR_CODE = 8
        const val FLEET_CARD = 6
        const val APPLE_PAY = 9
        const val DMC_CARD = 12
        const val PAX_WALLET = 13
        const val TNG_WALLET = 14

        /**
         * Non-null variant of paymentText; unknown codes give 0.
         */
        fun getPaymentTextResId(paymentType: Int): Int {
            return when (paymentType) {
                CASH, CASH_BY_RECIPIENT, CASH_BY_SENDER -> R.string.cash
                PERSONAL -> R.string.personal_card
                PARTNER_CARD -> R.string.partner_card
                CORPORATE -> R.string.corporate_card
                DIRECT_BILLING -> R.string.direct_invoicing
                FLEET_CARD -> R.string.external_card
                PRE_PAID -> R.string.corporate_prepaid
                QR_CODE -> R.string.qr_code
                APPLE_PAY -> R.string.apple_pay
                DMC_CARD -> R.string.credit_external
                PAX_WALLET -> R.string.wallet
                TNG_WALLET -> R.string.tng_ewallet
                else -> 0
            }
        }
    }
}
