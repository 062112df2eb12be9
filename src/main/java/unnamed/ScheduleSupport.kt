package unnamed

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import android.content.res.ColorStateList
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.reflect.TypeToken
import com.mivitra.lib.ui.single_row_calendar.calendar.SingleRowCalendar
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/*
 * What the intercity screens (routes, offering a trip on a route, preferred routes) call by names of their own:
 * repository reads and requests, the single-row calendar's short names, the calendar's day texts.
 */

/** The days after today that a trip can be offered for: the offer calendars show today and the next six. */
const val OFFER_DAYS_AHEAD = 6L

/** The body of a server reply: its "response" (or paged "list") when it has one, else the reply itself. */
internal fun JsonElement.payload(): JsonElement {
    if (!isJsonObject) return this
    val obj = asJsonObject
    return obj.get("response") ?: obj.get("list") ?: this
}

/** A route's detail for [serviceType] ("scheduled" or "preferred"). */
suspend fun LocalRemoteRepository.getRouteDetail(routeId: String, routeNumber: Int, serviceType: String): RouteDetail =
    Gson().fromJson(remoteDataSource.getRouteDetail(routeId, routeNumber, serviceType).payload(), RouteDetail::class.java)

/** The routes whose departure and arrival zones match the texts (preferred routes). */
suspend fun LocalRemoteRepository.searchRoute(departure: String, arrival: String): List<RouteModel> =
    Gson().fromJson(remoteDataSource.searchRoute(departure, arrival).payload(), object : TypeToken<List<RouteModel>>() {}.type)

/** Seats of the vehicle type [type] (its maxPassengers); 0 when the type is not stored. */
fun LocalRemoteRepository.getLocalCountFor(type: String?): Double =
    VehicleDao.getVehicleTypes(localDataSource.database).firstOrNull { it.ty == type }?.maxPassengers?.toDouble() ?: 0.0

/** Seats of the vehicle the driver operates. */
fun LocalRemoteRepository.getVehicleSeats(): Double = getLocalCountFor(getVehicle()?.vehicleType)

/** Minutes of one time slot of a preferred trip (the fleet's intercityTripTimeRange), null when unset. */
fun LocalRemoteRepository.getLocalDoubleValue(): Double? = localDataSource.getDistanceRate()

/** The days after today a preferred trip can be created for. */
fun LocalRemoteRepository.getLocalDuration(): Long = OFFER_DAYS_AHEAD

/** The fleet's working hours ("HH:mm" from, to) that preferred trips are offered within. */
fun LocalRemoteRepository.getLocalPairs(): Pair<String?, String?> = getFleetSettings() ?: Pair(null, null)

/** The fleet's distance unit ("mi" or "km"). */
fun LocalRemoteRepository.getLocalBookNote(): String? = getSessionToken()

/** Whether the fleet shows times in 24-hour form. */
fun LocalRemoteRepository.is24HourFormat(): Boolean = FleetInfoStore.INSTANCE.isFormat24Hour(localDataSource.database)

// The single-row calendar's members under the short names the screens call.
fun SingleRowCalendar.p() = init()
fun SingleRowCalendar.n(position: Int) = deselect(position)
fun SingleRowCalendar.r(positions: List<Int>, selected: Boolean) = setItemsSelected(positions, selected)

/** The positions list the calendar selects. */
object ScrollUtils {
    fun toPosition(position: Int): List<Int> = listOf(position)
}

/** The tint of a button's background. */
object ViewTintUtils {
    fun setTintList(view: View, tint: ColorStateList?) = ViewCompat.setBackgroundTintList(view, tint)
}

/** The texts of a calendar day: its number, weekday, month and year. */
object CalendarDateUtils {
    private fun format(pattern: String, date: Date) = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun getDayNumber(date: Date): String = format("dd", date)
    fun getDayName(date: Date): String = format("EEE", date)
    fun getMonthName(date: Date): String = format("MMMM", date)
    fun getYear(date: Date): String = format("yyyy", date)
    fun getDayOfMonth(date: Date): String = getDayNumber(date)
    fun getDayOfWeek(date: Date): String = getDayName(date)
}

/** Another name of [CalendarDateUtils]. */
typealias CalendarFormatter = CalendarDateUtils

/** Hides the soft keyboard from [activity]'s focused view. */
fun hideKeyboard(activity: Activity) {
    val view = activity.currentFocus ?: return
    (activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(view.windowToken, 0)
}

/** Runs [listener] with the new text after each change of the field's text. */
fun android.widget.TextView.onTextChanged(listener: (CharSequence?) -> Unit) {
    addTextChangedListener(object : android.text.TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = listener(s)
        override fun afterTextChanged(s: android.text.Editable?) = Unit
    })
}

/** Shows the screen's up button in its action bar. */
fun androidx.fragment.app.FragmentActivity.setupActionBar() {
    (this as? com.ralvalix.driver.AppActivity2<*>)?.setHomeButtonEnabled(true)
}

/** The least credit-wallet balance per currency the fleet asks of a driver (minimumByCurrencies). */
fun LocalRemoteRepository.getMinimumBalances(): List<Balance>? =
    localDataSource.database.rawQuery("SELECT minimumByCurrencies FROM FleetInfo", null).use { c ->
        if (c.moveToFirst() && !c.isNull(0)) Balance.parseList(c.getString(0)) else null
    }

/** The travel mode ("driving", "cycling" ...) of the driver's vehicle type, for directions. */
fun LocalRemoteRepository.getTravelMode(): String =
    VehicleDao.getVehicleTypes(localDataSource.database).firstOrNull { it.ty == getVehicle()?.vehicleType }?.travelMode ?: ""

/** Sets the stored trip's status code. */
fun LocalRemoteRepository.saveTripCount(tripId: String, status: Int) = setTripStatus(tripId, status)

/** Sets the stored trip's status. */
fun LocalRemoteRepository.saveTripStatus(tripId: String, status: Trip.TripStatus) = updateTripStatus(tripId, status)

/** [launchRequest] under the name the intercity trip detail calls it by. */
fun <T> launchSafely(
    scope: kotlinx.coroutines.CoroutineScope,
    block: suspend () -> T,
    onSuccess: (T) -> Unit,
    onError: (Throwable) -> Unit = {}
): kotlinx.coroutines.Job = launchRequest(scope, block, onSuccess, onError = onError)

/** [showConfirmDialog] called on the activity. */
fun androidx.fragment.app.FragmentActivity.showConfirmDialog(message: String, listener: () -> Unit) =
    showConfirmDialog(this, message, listener)

/** The call options (free call over [voipAccount] when there is one, else the dialer) for [phone]. */
fun BaseFragment<*>.showCallDialog(voipAccount: String?, phone: String?, name: String?) = showCallOption(voipAccount, phone, name)

// The layout manager's counts under the short names the marketplace list calls.
fun androidx.recyclerview.widget.RecyclerView.LayoutManager.K(): Int = childCount
fun androidx.recyclerview.widget.RecyclerView.LayoutManager.Z(): Int = itemCount
fun androidx.recyclerview.widget.LinearLayoutManager.b2(): Int = findFirstVisibleItemPosition()
